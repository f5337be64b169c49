/*
 * Connects the main view model's error and authentication-result LiveData to handlers. Once bind
 * is called with a lifecycle owner, each non-null error is logged and handed to the error handler.
 * Each non-null result is logged and triggers the success screen.
 */
package app.flow

import androidx.lifecycle.LifecycleOwner
import app.gallaza.flow.GallazaMainViewModel
import logging.Logger
import com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult.AuthenticationResultResponseInternal
import com.gallaza.gallazaSdk.SdkResponseModels.GallazaError

/**
 * Observer for internal results with checks for errors and success events.
 */
class GallazaResultObserver(
    private val gallazaMainViewModel: GallazaMainViewModel,
    private val handleGallazaSuccessEventUseCase: ScreenController,
    private val handleGallazaErrorEventUseCase: ErrorHandler,
) : LifecycleBinder {

    private fun handleError(e: GallazaError?) {
        if (e != null) {
            Logger.e("onErrorEvent:" + e.gallazaErrorResponse)
            handleGallazaErrorEventUseCase.handleError(e)
        }
    }

    private fun handleSuccess(authenticationResultResponse: AuthenticationResultResponseInternal?) {
        if (authenticationResultResponse != null) {
            Logger.e("onSuccessEvent:" + authenticationResultResponse.identificationStatus)
            handleGallazaSuccessEventUseCase.showScreen()
        }
    }

    /**
     * Each call adds new observers, so binding twice to the same owner runs the handlers twice;
     * LiveData removes them when the owner is destroyed.
     */
    override fun bind(lifecycleOwner: LifecycleOwner) {
        gallazaMainViewModel.errorEventsLiveData.observe(lifecycleOwner, { handleError(it) })
        gallazaMainViewModel.authenticationResults.observe(lifecycleOwner, { handleSuccess(it) })
    }
}
