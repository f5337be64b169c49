/*
 * Implements ProviderListApi by logging a network-request start event and then handing the call
 * straight to APIService, returning its Single unchanged.
 */
package miralia.login

import io.reactivex.rxjava3.core.Single
import com.gallaza.gallazaSdk.api.logging.GallazaLoggingTypeEnum
import com.gallaza.gallazaSdk.idenfycore.networking.models.requestBodies.AuthTokenRequest
import com.gallaza.gallazaSdk.logging.domain.GallazaInternalLoggingHandlerUseCase
import com.gallaza.gallazaSdk.networking.domain.utils.apiservies.APIService
import com.gallaza.gallazaSdk.providerselection.domain.models.ProviderListDTO

internal class ProviderListRepository(
    private val apiService: APIService,
    private val gallazaInternalLoggingHandlerUseCase: GallazaInternalLoggingHandlerUseCase,
) : ProviderListApi {
    override fun getProviderList(authTokenRequest: AuthTokenRequest): Single<ProviderListDTO> {
        // The start event is logged when this method is called, not when the returned Single is
        // subscribed, so the log count does not follow subscriptions.
        gallazaInternalLoggingHandlerUseCase.logEvent(
            GallazaLoggingTypeEnum.NETWORKREQEUST.tag, "started - identification/get-providers"
        )
        return apiService.getProviderList(authTokenRequest)
    }
}
