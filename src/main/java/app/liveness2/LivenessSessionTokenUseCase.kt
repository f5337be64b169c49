/*
 * Fetches a liveness session token for an auth token. A started event is logged, the request is
 * wrapped in retryObservableWithDelay with 5, 5L and false, and the DTO it emits is mapped into a
 * LivenessSessionToken.
 */
package app.liveness2

import io.reactivex.rxjava3.core.Single
import networking.retryObservableWithDelay
import com.gallaza.gallazaSdk.api.logging.GallazaLoggingTypeEnum
import com.gallaza.gallazaSdk.idenfycore.networking.models.requestBodies.AuthTokenRequest
import com.gallaza.gallazaSdk.logging.domain.GallazaInternalLoggingHandlerUseCase
import com.gallaza.gallazaSdk.networking.domain.utils.apiservies.APIService
import liveness.mapping.LivenessSessionMapper
import liveness.model.LivenessSessionToken

class LivenessSessionTokenUseCase(
    private val apiService: APIService,
    private val loggingUseCase: GallazaInternalLoggingHandlerUseCase
) {

    fun fetchSessionToken(authToken: String): Single<LivenessSessionToken> {
        val startedEvent = "started - liveliness/session-token/v3"
        // Logged when fetchSessionToken is called, not when the returned Single is subscribed.
        loggingUseCase.logEvent(GallazaLoggingTypeEnum.NETWORKREQEUST.tag, startedEvent)
        return retryObservableWithDelay(
            apiService.getSessionTokenLiveness(AuthTokenRequest(authToken)),
            5,
            5L,
            false
        ).map { sessionTokenDto ->
            LivenessSessionMapper.toSessionToken(sessionTokenDto)
        }
    }
}
