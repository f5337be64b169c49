/*
 * Routes liveness errors from the liveness view model, observed for the activity's lifecycle, to
 * one of two places. When the settings put the flow in face authentication mode, errors go to the
 * face authentication view model's error event. Otherwise they go to the main view model's error
 * handler. A FaceTec status error becomes a Throwable whose message is the status name, and a
 * general error passes on its own throwable.
 */
package app.liveness

import androidx.appcompat.app.AppCompatActivity
import app.lifecycle.ConsumableEvent
import app.lifecycle.EventObserver
import app.gallaza.flow.GallazaMainViewModel as MainViewModel
import com.gallaza.gallazaSdk.liveness.data.models.FaceTecError
import faceauth.viewmodel.FaceAuthViewModel
import gallaza.zoom.liveness.LivenessViewModel

internal class FaceAuthErrorHandler(
    private val activity: AppCompatActivity,
    private val gallazaMainViewModel: MainViewModel,
    private val faceAuthenticationViewModel: FaceAuthViewModel,
    private val livenessesViewModel: LivenessViewModel
) : FaceAuthErrorObserver {

    override fun observeFaceAuthErrors() {
        livenessesViewModel.errorLiveData.observe(activity, EventObserver { response ->
            when {
                // This branch wins whenever face authentication mode is on, so in that mode no
                // error reaches the main error handler, and any other error subtype is dropped.
                gallazaMainViewModel.gallazaSettings.faceAuthenticationInitialization.isFaceAuthentication() -> {
                    if (response is FaceTecError.FaceTecStatus) {
                        faceAuthenticationViewModel.errorEvent.setValue(ConsumableEvent(Throwable(response.status.name)))
                    } else if (response is FaceTecError.GeneralError) {
                        faceAuthenticationViewModel.errorEvent.setValue(ConsumableEvent(response.throwable))
                    }
                }

                response is FaceTecError.FaceTecStatus -> gallazaMainViewModel.errorHandler.onError(Throwable(response.status.name))
                response is FaceTecError.GeneralError -> gallazaMainViewModel.errorHandler.onError(response.throwable)
            }
        })
    }
}
