package liveness

import app.ids.ResourceIds
import com.gallaza.gallazaSdk.idenfycore.networking.models.requestBodies.LivenessCheck

/**
 * The state of a liveness session as the screens see it. isFinished marks a session that has
 * ended, value carries the scan of a finished session, and isRetry marks a session that is to be
 * tried again.
 *
 * The identification flow and the face authentication flow name the same states differently:
 * Retry is the automatic retry, Cancelled the retry the user is asked for, and Completed and
 * Finished the finished session (SessionSuccessful, which face authentication calls
 * SessionCompleted); the classes below carry those names too. The class is open rather than
 * sealed: each screen handles only the states it cares about.
 */
abstract class LivenessUiState {
    /**
     * A finished session: the session it came from and its scan.
     */
    interface Response {
        val sessionId: String
        val scanResult: LivenessCheck
    }

    interface Completed : Response

    interface Finished : Response

    interface Retry

    interface Cancelled

    data class Idle(
        val isFinished: Boolean,
        val value: LivenessCheck?,
        val isRetry: Boolean,
    ) : LivenessUiState()

    data class NeedsAutoRetry(
        val isFinished: Boolean,
        val value: LivenessCheck?,
        val isRetry: Boolean,
    ) : LivenessUiState(), Retry

    /**
     * An error to show the user; code is the message's string resource.
     */
    open class Error(
        val isFinished: Boolean,
        val value: LivenessCheck?,
        val isRetry: Boolean,
        val code: Int = ResourceIds.captureError,
    ) : LivenessUiState()

    class NeedsUserRetry(
        isFinished: Boolean,
        value: LivenessCheck?,
        isRetry: Boolean,
        code: Int,
    ) : Error(isFinished, value, isRetry, code), Cancelled

    open class SessionSuccessful(
        val isFinished: Boolean,
        val value: LivenessCheck,
        val isRetry: Boolean,
        override val sessionId: String,
    ) : LivenessUiState(), Completed, Finished {
        override val scanResult: LivenessCheck
            get() = value
    }

    class SessionCompleted(
        isFinished: Boolean,
        value: LivenessCheck,
        isRetry: Boolean,
        sessionId: String,
    ) : SessionSuccessful(isFinished, value, isRetry, sessionId)

    object Failed : LivenessUiState()

    object Loading : LivenessUiState()

    object Started : LivenessUiState()

    object Processing : LivenessUiState()

    object Success : LivenessUiState()

    object Done : LivenessUiState()

    object Dismiss : LivenessUiState()

    object Dismissed : LivenessUiState()

    object Other : LivenessUiState()
}
