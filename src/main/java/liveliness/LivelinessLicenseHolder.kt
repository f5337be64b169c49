/*
 * Reads and replaces the credentials used as the liveliness license, and reading may give null.
 */
package liveliness

import app.passport.DocumentCredentials

interface LivelinessLicenseHolder {
    fun getLivelinessLicense(): DocumentCredentials?

    fun setLivelinessLicense(livelinessLicense: DocumentCredentials)
}
