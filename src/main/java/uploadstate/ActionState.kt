package uploadstate

/**
 * The state of the angle-video upload a document photo waits for: uploading, to be retried, or
 * cancelled while the photo waits behind a dialog.
 */
sealed class ActionState {
    object Loading : ActionState()
    object Retry : ActionState()
    object Cancel : ActionState()
}
