package app.liveness

/**
 * Observes the liveness step's uploads.
 */
interface UploadObserver {
    fun reset()
}
