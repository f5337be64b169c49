/*
 * Finishes the flow on a success event and delivers the success callback, either at once or after
 * a delay on the handler's thread. showScreen does nothing while the session is active; otherwise
 * it marks the flow finished and picks the path from the results store's immediate-redirect flag.
 * onDestroy clears pending posts, so a delayed dispatch cannot fire after teardown.
 */
package app.flow

import android.os.Handler
import android.os.Looper
import app.gallaza.flow.GallazaMainViewModel
import logging.Logger
import upload.AppConfig

class SuccessCallbackDispatcher(
        private val gallazaMainViewModel: GallazaMainViewModel,
        private val successHandler: Handler = Handler(Looper.getMainLooper()),
) : ScreenController {
    override fun showScreen() {
        if (gallazaMainViewModel.isSessionActive()) {
            Logger.e("handleGallazaSuccessEvent: responseEventOccured")
            return
        }

        gallazaMainViewModel.setFlowFinished(true)
        handleGallazaSuccess()
    }

    private fun handleGallazaSuccess() {
        Logger.e("onSuccessEvent:handleGallazaSuccess")

        val isImmediateReturn = gallazaMainViewModel.identificationResultsStore?.isImmediateRedirect()

        // A null results store yields null, which takes the delayed path just like false.
        if (isImmediateReturn == true) {
            returnSDKSuccessCallbackSync()
        }
        else {
            scheduleSuccessCallback()
        }
    }

    private fun scheduleSuccessCallback() {
        returnSuccessCallback()
    }

    private fun returnSuccessCallback() {
        // The delay length comes from AppConfig.successCallbackDelay, read each time a callback is
        // scheduled.
        successHandler.postDelayed({ returnSDKSuccessCallbackAsync() }, AppConfig.successCallbackDelay())
    }

    private fun returnSDKSuccessCallbackSync() {
        Logger.e("onSuccessEvent:returnSDKSuccessCallbackSync")

        deliverSuccessCallback()
    }

    private fun returnSDKSuccessCallbackAsync() {
        Logger.e("onSuccessEvent:returnSDKSuccessCallbackAsync")

        gallazaMainViewModel.callbacksHandlingUseCase.dispatch()
    }

    private fun deliverSuccessCallback() {
        gallazaMainViewModel.callbacksHandlingUseCase.dispatch()
    }

    override fun onDestroy() {
        successHandler.removeCallbacksAndMessages(null)
    }
}
