package app.liveness2

/**
 * Builds the liveness step's dialogs.
 */
interface DialogFactory
