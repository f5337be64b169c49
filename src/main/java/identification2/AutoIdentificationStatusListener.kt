package identification2

import com.gallaza.gallazaSdk.api.response.AutoIdentificationStatus

/**
 * Listener for updates on [AutoIdentificationStatus]
 */
interface AutoIdentificationStatusListener {
    /**
     * Called with an updated [AutoIdentificationStatus]
     */
    fun onAutoIdentificationStatus(status: AutoIdentificationStatus)
}
