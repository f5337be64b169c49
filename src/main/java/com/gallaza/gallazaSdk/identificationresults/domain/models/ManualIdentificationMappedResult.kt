package com.gallaza.gallazaSdk.identificationresults.domain.models

import com.gallaza.gallazaSdk.identificationresults.data.models.ManualIdentificationResults

/**
 * What the manual review's poller reports: the time left while waiting, the review's outcome, or
 * a failure (the time ran out or the requests failed) with its message.
 */
sealed class ManualIdentificationMappedResult {
    data class WaitingForResults(val timeLeft: String) : ManualIdentificationMappedResult()

    data class ManualIdentificationResultSuccess(val results: ManualIdentificationResults) : ManualIdentificationMappedResult()

    data class ManualIdentificationResultFailed(val message: String) : ManualIdentificationMappedResult()

    object ManualIdentificationResultSuspected : ManualIdentificationMappedResult()
}
