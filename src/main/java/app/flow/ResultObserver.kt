/*
 * Watches the results LiveData and the retake flag, with the activity as lifecycle owner. A
 * successful response whose mapped processing status is FINISHED is passed to the result view
 * model. Any successful response with data then resets the LiveData to loading with null data, so
 * a redelivered value no longer carries the result. A true retake flag navigates to the next step
 * and resets the flag to null.
 */
package app.flow

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import app.gallaza.flow.GallazaMainViewModel
import com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult.AuthenticationResultResponseInternal
import com.gallaza.gallazaSdk.core.domain.models.GallazaProcessingStatus
import gallaza.gallazaApp.Networking.Status
import com.gallaza.gallazaSdk.networking.domain.models.Resource
import identification.viewmodel.IdentificationResultsViewModel
import mappers.ProcessingStatusMapper

internal class ResultObserver(
    private val activity: AppCompatActivity,
    private val resultViewModel: IdentificationResultsViewModel,
    private val gallazaMainViewModel: GallazaMainViewModel,
) : ResultHandler {

    private var resultObserver =
        Observer<Resource<AuthenticationResultResponseInternal>> { response ->
            handleResourceResult(response)
        }

    override fun handleResult() {
        if (!resultViewModel.getResultsLiveData().hasActiveObservers()) {
            resultViewModel.getResultsLiveData().observe(activity, resultObserver)
        }

        // The check counts only active observers, so before the activity is started a second call
        // adds another lambda here; the result observer above is the same instance, and LiveData
        // ignores it being re-added for the same owner.
        if (!gallazaMainViewModel.retakeFlagLiveData.hasActiveObservers()) {
            gallazaMainViewModel.retakeFlagLiveData.observe(activity) {
                if (it == true) {
                    resultViewModel.navigateToNextStep(activity)
                    gallazaMainViewModel.retakeFlagLiveData.setValue(null)
                }
            }
        }
    }

    private fun handleResourceResult(
        response: Resource<AuthenticationResultResponseInternal>?
    ) {
        // A null emission is ignored.
        if (response == null) return

        when (response.status) {
            Status.SUCCESS -> {
                if (response.data != null) {
                    when (ProcessingStatusMapper.map(response.data.processingStatus)) {
                        GallazaProcessingStatus.FINISHED -> {
                            resultViewModel.onProcessingStatus(
                                response.data,
                                GallazaProcessingStatus.FINISHED
                            )
                            resultViewModel.processResult(
                                response.data,
                                activity
                            )
                        }

                        else -> {}
                    }
                    resultViewModel.getResultsLiveData().setValue(
                        Resource.loading(
                            null
                        )
                    )
                }
            }

            else -> {}
        }
    }

}
