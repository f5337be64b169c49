/*
 * Abstracts fetching the provider list as an RxJava Single, built from an auth token request.
 */
package miralia.login

import io.reactivex.rxjava3.core.Single
import com.gallaza.gallazaSdk.idenfycore.networking.models.requestBodies.AuthTokenRequest
import com.gallaza.gallazaSdk.providerselection.domain.models.ProviderListDTO

internal interface ProviderListApi {
    fun getProviderList(authTokenRequest: AuthTokenRequest): Single<ProviderListDTO>
}
