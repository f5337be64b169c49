package app.flow

/**
 * Moves between the document capture screens.
 */
interface DocumentFlowNavigator
