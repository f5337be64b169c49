/*
 * Merges each received automatic identification status into the store's current result, replacing
 * only that field.
 */
package identification2

import com.gallaza.gallazaSdk.api.response.AutoIdentificationStatus
import identify.result.IdentificationResultStore

/**
 * Stores the received [AutoIdentificationStatus] into the identification result
 * held by [IdentificationResultStore]
 */
class AutoIdentificationStatusUpdater(
    private val repository: IdentificationResultStore
) : AutoIdentificationStatusListener {

    override fun onAutoIdentificationStatus(internalAutoIdentificationStatus: AutoIdentificationStatus) {
        val result = repository.result
        // Copy keeps all other fields; a later whole-result save by IdentificationResultSaver
        // replaces this status, so call order matters.
        repository.result = result.copy(autoIdentificationStatus = internalAutoIdentificationStatus)
    }

}
