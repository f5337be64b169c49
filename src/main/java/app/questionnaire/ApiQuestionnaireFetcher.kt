package app.questionnaire

import app.gallaza.state.GallazaSessionStore

import io.reactivex.rxjava3.core.Single

import com.gallaza.gallazaSdk.api.logging.GallazaLoggingTypeEnum
import com.gallaza.gallazaSdk.features.questionnaire.domain.models.QuestionnaireList
import com.gallaza.gallazaSdk.logging.domain.GallazaInternalLoggingHandlerUseCase
import com.gallaza.gallazaSdk.networking.domain.utils.apiservies.APIService

import upload.AuthHeaders

import app.network.retry.retryObservableWithDelay

class ApiQuestionnaireFetcher(
    private val apiService: APIService,
    private val storeUserDetails: GallazaSessionStore,
    private val internalLoggingHandlerUseCase: GallazaInternalLoggingHandlerUseCase?
) : QuestionnaireFetcher {
    // Downloads the questionnaire tied to the given scan reference using the stored auth token.
    override fun fetchQuestionnaire(scanRef: String): Single<QuestionnaireList> {
        // Logging is optional and is skipped when no handler was supplied.
        internalLoggingHandlerUseCase?.logEvent(
            GallazaLoggingTypeEnum.NETWORKREQEUST.tag,
            "started - identification/identifications"
        )
        // The token is read once per call. Retries resubscribe with the same header, up to 5 more
        // attempts 5 seconds apart, without retrying on unknown errors.
        return apiService.fetchQuestionnaire(
            scanRef,
            AuthHeaders.authorizationHeader(storeUserDetails.settings.authToken)
        ).retryObservableWithDelay(
            retryCount = 5,
            delayInSeconds = 5,
            retryOnUnknown = false
        )
    }
}
