/*
 * Merges each received manual identification status into the store's current result, replacing
 * only that field and keeping the rest.
 */
package identification2

import com.gallaza.gallazaSdk.identificationresults.data.models.InternalManualIdentificationStatus
import identify.result.IdentificationResultStore

/**
 * Stores the received [InternalManualIdentificationStatus] into the identification result
 * held by [IdentificationResultStore]
 */
class ManualIdentificationStatusUpdater(
    private val repository: IdentificationResultStore
) : ManualIdentificationStatusListener {

    override fun onManualIdentificationStatus(internalManualIdentificationStatus: InternalManualIdentificationStatus) {
        val result = repository.result
        // Copy keeps the automatic and suspected statuses from the stored result; only the manual
        // status changes.
        repository.result = result.copy(manualIdentificationStatus = internalManualIdentificationStatus)
    }

}
