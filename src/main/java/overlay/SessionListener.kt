package overlay

import frames.FrameResults

/**
 * Follows a recognition session of the smart engine: loading, start and stop, one result per
 * processed frame, and errors.
 */
interface SessionListener {
    fun onError(message: String?)

    fun onEngineLoaded(loaded: Boolean)

    fun onSessionStarted()

    fun onSessionStopped()

    fun onFrameResult(result: FrameResults.ProgressResult)
}
