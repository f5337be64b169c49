package identification.viewmodel

import androidx.lifecycle.ViewModel
import app.callbacks.ResultDispatcher

/**
 * The view model of the screens that end the identification (the manual review's outcome): both
 * leaving by back and going on hand the identification's result back to the caller.
 */
class IdentificationViewModel(private val callbacksHandlingUseCase: ResultDispatcher) : ViewModel() {
    fun onBackPressed() {
        callbacksHandlingUseCase.dispatch()
    }

    fun onInitializationFailed() {
        callbacksHandlingUseCase.dispatch()
    }
}
