/*
 * Keeps one liveliness license in memory. It reads null until the first set, and each later set
 * replaces the previous value.
 */
package liveliness

import app.passport.DocumentCredentials

class LivelinessLicenseStore : LivelinessLicenseHolder {
    private var livelinessLicense: DocumentCredentials? = null

    override fun getLivelinessLicense(): DocumentCredentials? = livelinessLicense

    override fun setLivelinessLicense(livelinessLicense: DocumentCredentials) {
        this.livelinessLicense = livelinessLicense
    }
}
