package miralia.login

import cg.j_2
import com.gallaza.gallazaSdk.idenfycore.networking.models.requestBodies.AuthTokenRequest
import com.gallaza.gallazaSdk.providerselection.domain.models.ProviderListDTO

/**
 * Source of the provider list for an auth token. ProviderListRepository implements it.
 */
internal interface ProviderListApi {
    fun getProviderList(authTokenRequest: AuthTokenRequest): j_2<ProviderListDTO>
}
