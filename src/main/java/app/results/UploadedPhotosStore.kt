/*
 * Contract for tracking per-step upload status and exposing it as LiveData; the step list must be
 * set before status updates take effect, and the three clear or finish calls reset different
 * parts.
 */
package app.results

import androidx.lifecycle.MutableLiveData
import com.gallaza.gallazaSdk.identificationresults.presentation.state.IdentificationResultsUIViewModelState
import com.gallaza.gallazaSdk.identificationresults.presentation.state.IdentificationResultsUploadedPhotosState.IdentificationResultsStatus
import documents.DocumentStep
import uistate.IdentificationResultsUIData

interface UploadedPhotosStore {
    fun setUploadedPhotos(uploadedPhotos: List<DocumentStep>)
    fun updatePhotoStatus(step: String, status: IdentificationResultsStatus)
    fun getState(): MutableLiveData<IdentificationResultsUIViewModelState<IdentificationResultsUIData>>
    fun finishUploads()
    fun clearState()
    fun clearPhotos()
}
