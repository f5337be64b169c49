/*
 * Posts questionnaire answers to the backend. The scan reference comes from the session state, not
 * from a parameter, and the auth token is read from the session store at the moment of the call.
 */
package app.questionnaire

import app.gallaza.state.GallazaSessionStore
import app.session4.SessionState

import io.reactivex.rxjava3.core.Single

import com.gallaza.gallazaSdk.api.logging.GallazaLoggingTypeEnum
import com.gallaza.gallazaSdk.features.questionnaire.domain.models.QuestionnaireSubmissionModel
import com.gallaza.gallazaSdk.logging.domain.GallazaInternalLoggingHandlerUseCase
import com.gallaza.gallazaSdk.networking.domain.utils.apiservies.APIService

import okhttp3.ResponseBody

import upload.AuthHeaders

import app.network.retry.retryObservableWithDelay

class ApiQuestionnaireSubmitter(
    private val apiService: APIService,
    private val storeUserDetails: GallazaSessionStore,
    private val internalLoggingHandlerUseCase: GallazaInternalLoggingHandlerUseCase?,
    private val identificationUserDetailsService: SessionState?
) : QuestionnaireSubmitter {
    // Uploads questionnaire answers for the scan reference of the current identification.
    override fun submitQuestionnaire(questionnaire: QuestionnaireSubmissionModel): Single<ResponseBody> {
        // Logged once, when the request is built. Retries resubscribe to the API Single and do not
        // log again.
        internalLoggingHandlerUseCase?.logEvent(
            GallazaLoggingTypeEnum.NETWORKREQEUST.tag,
            "startedPost - identification/identifications"
        )
        // identificationUserDetailsService must be non-null here. Otherwise !! throws
        // synchronously before any Single is returned, so the retry wrapper never sees that error.
        return apiService.submitQuestionnaire(
            identificationUserDetailsService!!.partnerInfo.scanRef,
            questionnaire,
            AuthHeaders.authorizationHeader(storeUserDetails.settings.authToken)
        ).retryObservableWithDelay(
            retryCount = 5,
            delayInSeconds = 5,
            retryOnUnknown = false
        )
    }
}
