package identification2

import com.gallaza.gallazaSdk.api.response.SuspectedIdentificationStatus
import identify.result.IdentificationResultStore

/**
 * Marks the identification result held by [IdentificationResultStore] as suspected
 * with a new [SuspectedIdentificationStatus]
 */
internal class SuspectedStatusUpdater(
    private val repository: IdentificationResultStore
) : SuspectedStatusListener {
    override fun onSuspected() {
        val result = repository.getResult()
        // Any earlier suspected status is overwritten. isSuspected is always true and isCritical
        // is always false, whatever was stored before.
        repository.setResult(
            result.copy(
                suspectedIdentificationStatus = SuspectedIdentificationStatus(
                    isSuspected = true,
                    isCritical = false
                )
            )
        )
    }

}
