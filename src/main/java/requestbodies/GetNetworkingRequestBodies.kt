package requestbodies

import com.gallaza.gallazaSdk.api.initialization.GallazaSettingsV2
import com.gallaza.gallazaSdk.idenfycore.networking.models.requestBodies.AuthTokenRequest

/**
 * Builds the request body that names the running identification by its token.
 */
class GetNetworkingRequestBodies(private val gallazaSettings: GallazaSettingsV2) {
    fun get(): AuthTokenRequest = AuthTokenRequest(gallazaSettings.authToken)
}
