/*
 * Builds a redirect URL request each time redirectUrl is read, logs the start of the request and
 * returns the service call wrapped in retryObservableWithDelay.
 */
package gallaza.identification

import app.network.retry.retryObservableWithDelay
import com.gallaza.gallazaSdk.api.logging.GallazaLoggingTypeEnum
import com.gallaza.gallazaSdk.idenfycore.networking.models.responseBodies.URLResponse
import com.gallaza.gallazaSdk.logging.domain.GallazaInternalLoggingHandlerUseCase
import com.gallaza.gallazaSdk.networking.domain.utils.apiservies.APIService
import requestbodies.GetNetworkingRequestBodies
import io.reactivex.rxjava3.core.Single
import upload.DispatcherProvider

class RedirectUrlRepository(
    private val apiService: APIService,
    private val rxJavaUtils: DispatcherProvider,
    private val internalLoggingHandlerUseCase: GallazaInternalLoggingHandlerUseCase,
    private val getNetworkingRequestBodies: GetNetworkingRequestBodies
) : RedirectUrlSource {

    override val redirectUrl: Single<URLResponse>
        get() {
            // The request body is taken from GetNetworkingRequestBodies on every read, so each
            // returned Single carries a freshly built body.
            val authTokenRequest = getNetworkingRequestBodies.get()
            // The start is logged when the property is read, not when the returned Single is
            // subscribed.
            internalLoggingHandlerUseCase.logEvent(
                GallazaLoggingTypeEnum.NETWORKREQEUST.tag,
                "started - identification/get/redirect-url"
            )
            return apiService
                .getRedirectUrlResponse(authTokenRequest)
                .retryObservableWithDelay(
                    5,
                    5L,
                    false
                )
        }
}
