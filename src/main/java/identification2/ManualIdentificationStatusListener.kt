package identification2

import com.gallaza.gallazaSdk.identificationresults.data.models.InternalManualIdentificationStatus

/**
 * Listener for updates on [InternalManualIdentificationStatus]
 */
interface ManualIdentificationStatusListener {
    /**
     * Called with an updated [InternalManualIdentificationStatus]
     */
    fun onManualIdentificationStatus(status: InternalManualIdentificationStatus)
}
