package frames

import com.garretec.id.IdResult

/**
 * What the smart-engine capture reports: no result (the session did not run or stopped), or the
 * recognition result of one frame.
 */
sealed class FrameResults {
    object Empty : FrameResults()

    class ProgressResult(
        val result: IdResult,
        val frame: CapturedFrame,
        val isFullFrame: Boolean,
    ) : FrameResults()
}
