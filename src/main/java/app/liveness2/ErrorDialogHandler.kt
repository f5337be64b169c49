package app.liveness2

/**
 * The liveness step's error dialog.
 */
interface ErrorDialogHandler
