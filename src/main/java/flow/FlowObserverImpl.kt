/*
 * Wires the main view model's live data to actions for one activity. Document types are forwarded
 * into the document steps live data, each value wrapped in a ConsumableEvent. Identification
 * status events are dispatched to navigation, to enabling face retake, or to passing login
 * responses to the zoom ID check use case.
 */
package flow

import androidx.appcompat.app.AppCompatActivity
import app.lifecycle.ConsumableEvent
import app.lifecycle.EventObserver
import identification.IdentificationResponse
import app.gallaza.flow.GallazaMainViewModel
import zoom.ZoomIdCheckUseCaseProvider

internal class FlowObserverImpl(
    private val activity: AppCompatActivity,
    private val gallazaMainViewModel: GallazaMainViewModel,
    private val zoomIdCheckUseCaseProvider: ZoomIdCheckUseCaseProvider
) : FlowObserver {

    override fun observe() {
        // Removing the source first lets observe() run more than once, since addSource throws if
        // the same source is already attached with a different observer.
        gallazaMainViewModel.documentStepsLiveData.removeSource(gallazaMainViewModel.documentTypesLiveData)
        gallazaMainViewModel.documentStepsLiveData.addSource(gallazaMainViewModel.documentTypesLiveData) { documentSteps ->
            gallazaMainViewModel.documentStepsLiveData.setValue(ConsumableEvent(documentSteps))
        }

        // The observer is bound to the activity's lifecycle, so LiveData stops delivering once the
        // activity is destroyed.
        gallazaMainViewModel.identificationStatusLiveData.observe(activity, EventObserver {
            when (it) {
                // NoChange, and any response not listed here, does nothing.
                IdentificationResponse.NoChange ->
                    Unit

                IdentificationResponse.Navigate ->
                    gallazaMainViewModel.navigate()

                IdentificationResponse.EnableFaceRetake ->
                    gallazaMainViewModel.setFaceRetakeEnabled(true)

                is IdentificationResponse.Login ->
                    zoomIdCheckUseCaseProvider.getZoomIdCheckUseCase().setLoginResponse(it.value)

                else ->
                    Unit
            }
        })
    }
}
