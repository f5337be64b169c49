package app.session

import android.content.Context
import app.gallaza.state.GallazaSessionStore
import app.network.retry.retryObservableWithDelay
import com.gallaza.gallazaSdk.api.logging.GallazaLoggingTypeEnum
import com.gallaza.gallazaSdk.idenfycore.models.documentTypeData.DocumentTypeDTO
import com.gallaza.gallazaSdk.logging.domain.GallazaInternalLoggingHandlerUseCase
import com.gallaza.gallazaSdk.networking.domain.utils.apiservies.APIService
import documents.DocumentTypeResponse
import documents.mapping.DocumentTypeMapper
import io.reactivex.rxjava3.core.Single

/**
 * Fetches document types from the backend.
 */
internal class DocumentTypesFetcher(
    private val context: Context,
    private val apiService: APIService,
    private var storeUserDetails: GallazaSessionStore,
    private var internalLoggingHandlerUseCase: GallazaInternalLoggingHandlerUseCase?,
) {

    /**
     * Retrieves user available document types from backend.
     *
     * @return observable emitting the mapped document types.
     */
    fun getDocumentTypes(): Single<List<DocumentTypeResponse>> {
        // Logged when this method is called, even if the returned Single is never subscribed.
        internalLoggingHandlerUseCase?.logEvent(
            event = GallazaLoggingTypeEnum.NETWORKREQEUST.tag,
            message = "started - document/list-v3"
        )

        // The auth token is read now, when the method is called, and not at subscription. Retry
        // runs before the mapping, so mapping sees only a successful response.
        return apiService.getDocumentsTypes(
            storeUserDetails.settings.authToken
        ).retryObservableWithDelay(5, 5L, false).map { documentTypeDTOList: List<DocumentTypeDTO> ->
                DocumentTypeMapper.mapToResponse(documentTypeDTOList, context)
            }.doOnSuccess {
                // Logged once per mapped list; nothing is logged on error, because doOnSuccess does
                // not run then.
                internalLoggingHandlerUseCase?.logEvent(
                    event = GallazaLoggingTypeEnum.NETWORKREQEUST.tag,
                    message = "finished - document/list-v3"
                )
            }
    }

}
