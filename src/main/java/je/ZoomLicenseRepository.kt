/*
 * Turns the API service's licence answer into document credentials through the mapper.
 */
package je

import app.passport.DocumentCredentials
import app.verification.LivenessLicenseMapper
import com.gallaza.gallazaSdk.networking.domain.utils.apiservies.APIService
import io.reactivex.rxjava3.core.Single

/**
 * Fetches the liveness SDK's licence from the backend (liveliness/license/mobile).
 */
class ZoomLicenseRepository(
    private val apiService: APIService
) {
    /**
     * The mapper runs only on a successful value, and an error from the source Single reaches the
     * subscriber unchanged.
     */
    fun fetchLicense(): Single<DocumentCredentials> =
        apiService.livelinessLicense.map { LivenessLicenseMapper.map(it) }
}
