/*
 * Starts the FaceTec liveness use case when the initial loading resource arrives and the session
 * is eligible. execute subscribes under the activity's lifecycle, and each emission is checked
 * against the suspected and manual identification state read from the identification results
 * module.
 */
package app.flow

import androidx.appcompat.app.AppCompatActivity
import app.gallaza.flow.GallazaMainViewModel
import app.initialdata.InitialLoadingDataViewModel
import com.gallaza.gallazaSdk.idenfycore.networking.Resource
import gallaza.gallazaApp.Networking.Status
import com.gallaza.gallazaSdk.identificationresults.data.models.InternalManualIdentificationStatus
import liveness.FaceTecLivenessUseCaseProvider

class LivenessResultObserver(
        private val activity: AppCompatActivity,
        private val gallazaMainViewModel: GallazaMainViewModel,
        private val faceTecLivenessUseCaseProvider: FaceTecLivenessUseCaseProvider
) : StatusStep {
    override fun execute() {
        gallazaMainViewModel.initialLoadingResource.observe(activity) { onLivenessResource(it) }
    }

    private fun onLivenessResource(resource: Resource<InitialLoadingDataViewModel?>?) {
        if (resource == null) {
            return
        }

        val sessionState = gallazaMainViewModel.diProvider
                .identificationResultsModule()
                .network
                .result
        // All four conditions must hold; for example, a SUCCESS resource whose manual status is
        // anything other than INACTIVE is rejected and nothing runs.
        val allowed =
                !sessionState.suspectedIdentificationStatus.autoSuspected &&
                        !sessionState.suspectedIdentificationStatus.manualSuspected &&
                        sessionState.manualIdentificationStatus == InternalManualIdentificationStatus.INACTIVE &&
                        resource.status == Status.SUCCESS

        if (allowed) {
            resource.data?.let {
                // Internet counting is switched on only when partner info enables zoomLiveliness;
                // null data skips this step but still starts liveness.
                if (it.partnerInfo.zoomLiveliness) {
                    gallazaMainViewModel.setInternetCounting(true)
                }
            }
            faceTecLivenessUseCaseProvider.getLivenessUseCase().execute()
        }
    }
}
