package app.liveness

import app.passport.DocumentCredentials
import zg.a_2

/**
 * Delivers liveness license credentials through a stream instead of a return value.
 */
interface ZoomLicenseSource {
    fun getLicenseStream(): a_2<DocumentCredentials>
    fun fetchLicense()
}
