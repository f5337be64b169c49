package com.gallaza.gallazaSdk.identificationresults.presentation.state

import com.gallaza.gallazaSdk.identificationresults.data.models.ManualIdentificationResults

/**
 * The manual review as the waiting screen shows it.
 */
sealed class ManualIdentificationResultsState {
    object NotStartedChecking : ManualIdentificationResultsState()

    data class WaitingForResults(val timeLeft: String) : ManualIdentificationResultsState()

    data class ManualIdentificationResultSuccess(val identificationResults: ManualIdentificationResults) : ManualIdentificationResultsState()

    data class ManualIdentificationResultFailed(val message: String) : ManualIdentificationResultsState()

    object ManualIdentificationResultSuspected : ManualIdentificationResultsState()
}
