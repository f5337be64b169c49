package app.flow

/**
 * Opens the flow's dialogs as screens.
 */
interface DialogNavigator
