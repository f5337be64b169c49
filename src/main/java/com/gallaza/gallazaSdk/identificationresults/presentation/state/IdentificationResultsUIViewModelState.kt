package com.gallaza.gallazaSdk.identificationresults.presentation.state

/**
 * The state of the uploads shown on the results screen: reset, in progress or finished.
 */
sealed class IdentificationResultsUIViewModelState<T> {
    data class Reset<T>(val data: T) : IdentificationResultsUIViewModelState<T>()

    data class InProgress<T>(val data: T) : IdentificationResultsUIViewModelState<T>()

    data class UploadsFinished<T>(val data: T) : IdentificationResultsUIViewModelState<T>()
}
