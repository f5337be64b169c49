package zoom

import app.passport.DocumentCredentials
import liveliness.LivelinessLicenseHolder

/**
 * Keeps the fetched liveness licence for the SDK's initialisation.
 */
class SetZoomLicenseUseCase(
    private val livelinessLicenseHolder: LivelinessLicenseHolder
) {
    fun execute(license: DocumentCredentials) {
        livelinessLicenseHolder.setLivelinessLicense(license)
    }
}
