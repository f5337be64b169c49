package identification.flow

import com.gallaza.gallazaSdk.api.response.AutoIdentificationStatus
import com.gallaza.gallazaSdk.identificationresults.data.models.InternalGallazaIdentificationResult
import identify.result.IdentificationResultStore

/**
 * Changes only the status of the stored results.
 */
class IdentificationFailureMarker(private val callbacksRepository: IdentificationResultStore) {
    /**
     * Marks the identification results as FAILED if they are not already APPROVED
     */
    fun markFailed() {
        val results = callbacksRepository.result

        /** don't override APPROVED status to FAILED */
        if (results.autoIdentificationStatus == AutoIdentificationStatus.APPROVED) {
            return
        }

        // copy keeps every other field, and only non-APPROVED results reach this point.
        val markedResults = results.copy(autoIdentificationStatus = AutoIdentificationStatus.FAILED)
        callbacksRepository.result = markedResults
    }
}
