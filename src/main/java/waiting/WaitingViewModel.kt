package waiting

import androidx.lifecycle.ViewModel
import app.callbacks.ResultDispatcher

/**
 * The manual review's waiting screen: the user may stop waiting, and the identification's result
 * (still under review) goes back to the caller.
 */
class WaitingViewModel(private val callbacksHandlingUseCase: ResultDispatcher) : ViewModel() {
    fun stopWaiting() {
        callbacksHandlingUseCase.dispatch()
    }
}
