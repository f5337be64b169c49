/*
 * Exposes the results UI state held by UploadedPhotosStore as LiveData; the getter asks the store
 * again on each read instead of caching the value.
 */
package gallaza.identification

import androidx.lifecycle.LiveData
import app.results.UploadedPhotosStore
import com.gallaza.gallazaSdk.identificationresults.presentation.state.IdentificationResultsUIViewModelState
import uistate.IdentificationResultsUIData

internal class IdentificationResultsStateProvider(
    private val storeUploadedPhotosStateUseCase: UploadedPhotosStore,
) {

    val resultsState: LiveData<IdentificationResultsUIViewModelState<IdentificationResultsUIData>>
        get() = storeUploadedPhotosStateUseCase.getState()
}
