/*
 * Requests post-analysis document data from the API using the session's auth token, logging the
 * start of the request first.
 */
package app.session2

import app.network.retry.retryObservableWithDelay
import io.reactivex.rxjava3.core.Single
import app.session4.SessionState
import com.gallaza.gallazaSdk.api.logging.GallazaLoggingTypeEnum
import com.gallaza.gallazaSdk.idenfycore.models.documentTypeData.DocumentDataAfterAnalyzationDTO
import com.gallaza.gallazaSdk.logging.domain.GallazaInternalLoggingHandlerUseCase
import com.gallaza.gallazaSdk.networking.domain.utils.apiservies.APIService

class DocumentDataFetcher(
    private val apiService: APIService,
    private val internalLoggingHandlerUseCase: GallazaInternalLoggingHandlerUseCase,
    private val userDetailsService: SessionState
) {

    /**
     * The start event is logged when this method is called, before anything subscribes to the
     * returned Single.
     */
    fun fetchDocumentData(): Single<DocumentDataAfterAnalyzationDTO> {
        internalLoggingHandlerUseCase.logEvent(GallazaLoggingTypeEnum.NETWORKREQEUST.tag, "started - document/get")
        // The auth token is read from the session settings each time this method is called.
        return apiService.getDocumentDataAfterAnalyzation(userDetailsService.gallazaSettings.authToken).retryObservableWithDelay(5, 5L, false)
    }
}
