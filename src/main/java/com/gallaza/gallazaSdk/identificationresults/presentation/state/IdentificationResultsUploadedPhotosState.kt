package com.gallaza.gallazaSdk.identificationresults.presentation.state

/**
 * The upload state of one step on the results screen; data is the icon to show.
 */
abstract class IdentificationResultsUploadedPhotosState {
    data class Loading(val data: Int) : IdentificationResultsUploadedPhotosState()

    data class Success(val data: Int) : IdentificationResultsUploadedPhotosState()

    data class Error(val data: Int) : IdentificationResultsUploadedPhotosState()

    /**
     * The upload status callers report for a step.
     */
    enum class IdentificationResultsStatus {
        LOADING,
        SUCCESS
    }
}
