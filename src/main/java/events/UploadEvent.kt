package events

/**
 * The upload of a step's recorded frames has finished.
 */
sealed class UploadEvent {
    object Completed : UploadEvent()
}
