package uistate

import com.gallaza.gallazaSdk.identificationresults.presentation.state.IdentificationResultsUploadedPhotosState

/**
 * The upload state of each step on the results screen, keyed by step name, and the overall
 * progress in percent.
 */
data class IdentificationResultsUIData(
    val photos: MutableMap<String, IdentificationResultsUploadedPhotosState>,
    val progress: Int = 0,
)
