/*
 * Starts the partner info request. It logs a start event, builds an AuthTokenRequest from the
 * session store's current auth token and returns the APIService Single wrapped by
 * retryObservableWithDelay. GallazaApplication chains on it and logs the finish.
 */
package app.session

import app.gallaza.state.GallazaSessionStore
import app.network.retry.retryObservableWithDelay
import com.gallaza.gallazaSdk.api.logging.GallazaLoggingTypeEnum
import com.gallaza.gallazaSdk.idenfycore.networking.models.requestBodies.AuthTokenRequest
import com.gallaza.gallazaSdk.idenfycore.networking.models.responseBodies.PartnerInfoDTO
import com.gallaza.gallazaSdk.logging.domain.GallazaInternalLoggingHandlerUseCase
import com.gallaza.gallazaSdk.networking.domain.utils.apiservies.APIService
import io.reactivex.rxjava3.core.Single

internal class PartnerInfoFetcher(
    private val apiService: APIService,
    private val storeUserDetails: GallazaSessionStore,
    private val internalLoggingHandlerUseCase: GallazaInternalLoggingHandlerUseCase?,
) {

    fun fetchPartnerInfo(): Single<PartnerInfoDTO> {
        // Only the start is logged here; GallazaApplication logs the finish after partner info
        // emits.
        internalLoggingHandlerUseCase?.logEvent(
            event = GallazaLoggingTypeEnum.NETWORKREQEUST.tag,
            message = "started - partner/info"
        )

        // The token is read when fetchPartnerInfo is called, so a Single that was already built
        // keeps that token even if the stored one changes later.
        return apiService.getPartnerInfo(AuthTokenRequest(storeUserDetails.settings.authToken))
            .retryObservableWithDelay(5, 5L, false)
    }

}
