package identification2

import com.gallaza.gallazaSdk.api.response.SuspectedIdentificationStatus
import identify.result.IdentificationResultStore

/**
 * Marks the identification result held by [IdentificationResultStore] as suspected
 * with a new [SuspectedIdentificationStatus]
 */
class SuspectedStatusUpdater(
    private val repository: IdentificationResultStore
) : SuspectedStatusListener {
    override fun onSuspected() {
        val result = repository.result
        // Any earlier suspected status is overwritten: the automatic check found the
        // identification suspected, and no manual suspicion is kept, whatever was stored before.
        repository.result =
            result.copy(
                suspectedIdentificationStatus = SuspectedIdentificationStatus(
                    autoSuspected = true,
                    manualSuspected = false
                )
            )
    }

}
