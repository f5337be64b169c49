/*
 * Starts the user session unless user details are already stored, and then reports the partner's
 * questionnaire flag. In the stored case, it finishes the session and calls back immediately.
 * Otherwise it sends the start-session request on IO with retries and observes the result on main.
 * On success it starts the platform and SDK version reporting, finishes the session and invokes
 * the callback. Errors go to the identification flow. The callback is never invoked on failure.
 */
package identification.flow

import app.network.retry.retryObservableWithDelay
import app.session3.IdentificationSession
import app.session4.SessionState
import com.gallaza.gallazaSdk.api.logging.GallazaLoggingTypeEnum
import com.gallaza.gallazaSdk.idenfycore.networking.models.requestBodies.AuthTokenRequest
import com.gallaza.gallazaSdk.logging.domain.GallazaInternalLoggingHandlerUseCase
import com.gallaza.gallazaSdk.networking.domain.utils.apiservies.APIService
import identification.IdentificationFlow
import io.reactivex.rxjava3.disposables.CompositeDisposable
import upload.DispatcherProvider

class SessionStarterImpl(
    private val apiService: APIService,
    private val identificationUserDetails: SessionState,
    private val errorUseCase: IdentificationFlow,
    private val sessionData: IdentificationSession,
    private val loggingHandler: GallazaInternalLoggingHandlerUseCase,
    private val setSdkInfo: SdkInfoUseCase,
    private val rxJavaUtils: DispatcherProvider,
) : SessionStarter {
    override fun startSession(
        authToken: String,
        compositeDisposable: CompositeDisposable,
        callback: (hasQuestionnaire: Boolean) -> Unit,
    ) {
        // user details already stored: skip the start-session request
        if (!identificationUserDetails.isUserDetailsNotStored()) {
            sessionData.finishSession()
            callback(identificationUserDetails.partnerInfo.isQuestionnaireRequired)
            return
        }

        // This flag is flipped before the request is sent, not after it succeeds.
        identificationUserDetails.enableStoredUserDetails()

        // The token comes from the parameter, unlike the other requests here, which read it from
        // the stored settings.
        val startSessionRequest = AuthTokenRequest(authToken)

        loggingHandler.logEvent(GallazaLoggingTypeEnum.NETWORKREQEUST.tag, "started - start-session")
        apiService
            .startSessionObservable(startSessionRequest)
            .subscribeOn(rxJavaUtils.getIoDispatcher())
            .retryObservableWithDelay(5, 5, false)
            .observeOn(rxJavaUtils.getMainDispatcher())
            .subscribe({
                // setting platform and sdkVersion
                setSdkInfo.execute()

                loggingHandler.logEvent(GallazaLoggingTypeEnum.NETWORKREQEUST.tag, "finished - start-session")
                // finishSession runs before the callback on both paths, so the callback sees a
                // finished session.
                sessionData.finishSession()
                callback.invoke(identificationUserDetails.partnerInfo.isQuestionnaireRequired)
            }, { throwable: Throwable ->
                errorUseCase.onError(throwable)
            })
            .also(compositeDisposable::add)
    }
}
