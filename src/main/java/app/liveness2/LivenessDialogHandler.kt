package app.liveness2

/**
 * The liveness step's dialogs.
 */
interface LivenessDialogHandler {
    fun reset()
}
