/*
 * Watches permissionLiveData for the activity's lifecycle. On a true event with a current
 * document, it logs the step, replaces the event with false, saves a successful face upload result
 * on the identification session and navigates onward. A false event, or a missing current
 * document, leaves everything as it was. The presenter's result callback sets the true event after
 * a successful liveness check.
 */
package app.liveness

import androidx.appcompat.app.AppCompatActivity
import app.lifecycle.ConsumableEvent
import app.lifecycle.EventObserver
import app.gallaza.flow.GallazaMainViewModel as MainViewModel
import com.gallaza.gallazaSdk.api.logging.GallazaLoggingTypeEnum
import com.gallaza.gallazaSdk.camerasession.commoncamerasession.domain.model.PhotoUploadResultModel
import com.gallaza.gallazaSdk.camerasession.commoncamerasession.domain.model.SkipAnalysisEnum
import com.gallaza.gallazaSdk.idenfycore.models.documentTypeData.Step
import gallaza.zoom.liveness.LivenessViewModel

internal class ZoomResultHandler(
    private val activity: AppCompatActivity,
    private val gallazaMainViewModel: MainViewModel,
    val livenessesViewModel: LivenessViewModel
) : ZoomResultObserver {

    private fun postZoomResults() {
        // The saved result has both flags true and is stored under the face step's JSON name with
        // skip analysis not in use.
        gallazaMainViewModel.identificationSession?.saveUploadResult(PhotoUploadResultModel(true, true), Step.FACE.jsonName, SkipAnalysisEnum.NotUsing)
    }

    override fun observeZoomResults() {
        livenessesViewModel.permissionLiveData.observe(activity, EventObserver { response ->
            if (response) {
                gallazaMainViewModel.currentDocumentStore.getCurrentDocument() ?: return@EventObserver

                gallazaMainViewModel.gallazaInternalLoggingHandler.logEvent(GallazaLoggingTypeEnum.CAMERASESSION.tag, "postZoomResults")
                // The replacement carries false, which this observer ignores, so it does not save
                // or navigate a second time.
                livenessesViewModel.permissionLiveData.setValue(ConsumableEvent(false))
                postZoomResults()
                gallazaMainViewModel.navigate()
            }
        })
    }
}
