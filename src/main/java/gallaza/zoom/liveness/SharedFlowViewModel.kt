package gallaza.zoom.liveness

import androidx.lifecycle.ViewModel

/**
 * What the host's screens share across a recreation: the liveness result not handled yet.
 */
class SharedFlowViewModel : ViewModel() {
    private var pendingResult: Any? = null

    fun pendingResult(): Any? = pendingResult

    fun clearPendingResult() {
        pendingResult = null
    }
}
