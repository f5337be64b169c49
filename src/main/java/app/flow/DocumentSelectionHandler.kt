package app.flow

/**
 * Reacts to the document type the user selects.
 */
interface DocumentSelectionHandler
