package com.gallaza.gallazaSdk.identificationresults.data.models

/**
 * The outcome of a manual review.
 */
class ManualIdentificationResults(val manualApproved: Boolean) {
    fun isApproved(): Boolean = manualApproved
}
