package app.verification

import app.passport.DocumentCredentials

import com.gallaza.gallazaSdk.liveness.data.models.LivelinessLicenseDTO

/**
 * Converts the network-layer [LivelinessLicenseDTO] into [DocumentCredentials].
 *
 * Missing fields fall back to empty strings.
 */
object LivenessLicenseMapper {

    /**
     * The result never holds nulls, so an absent expiry date, key or app id arrives as an empty
     * string.
     */
    fun map(livelinessLicenseDTO: LivelinessLicenseDTO): DocumentCredentials =
        DocumentCredentials(
            expiryDate = livelinessLicenseDTO.expiryDate ?: "",
            key = livelinessLicenseDTO.key ?: "",
            appId = livelinessLicenseDTO.appId ?: ""
        )
}
