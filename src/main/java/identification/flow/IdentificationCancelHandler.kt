/*
 * Cancels the current identification and then fetches the redirect URL, as one chained RxJava
 * request. Both the cancel call and the redirect lookup run on the IO dispatcher and are retried
 * through retryObservableWithDelay. The outcome is delivered on the main dispatcher. On success
 * the URL response goes to the redirection presenter before the result dispatcher is triggered.
 * Any failure is handed to the identification flow's error handler. The subscription is owned by
 * the injected CompositeDisposable.
 */
package identification.flow

import app.callbacks.ResultDispatcher
import app.network.retry.retryObservableWithDelay
import app.session4.SessionState
import com.gallaza.gallazaSdk.api.logging.GallazaLoggingTypeEnum
import com.gallaza.gallazaSdk.idenfycore.networking.models.requestBodies.AuthTokenRequest
import com.gallaza.gallazaSdk.idenfycore.networking.models.responseBodies.URLResponse
import com.gallaza.gallazaSdk.logging.domain.GallazaInternalLoggingHandlerUseCase
import com.gallaza.gallazaSdk.networking.domain.utils.apiservies.APIService
import gallaza.identification.AutoIdentificationPresenter
import gallaza.identification.RedirectUrlSource
import identification.IdentificationFlow
import io.reactivex.rxjava3.disposables.CompositeDisposable
import upload.DispatcherProvider

internal class IdentificationCancelHandler(
    private val apiService: APIService,
    private val identificationUserDetails: SessionState,
    private val redirectModelUseCase: RedirectUrlSource,
    private val compositeDisposable: CompositeDisposable,
    private val rxJavaUtils: DispatcherProvider,
    private val errorUseCase: IdentificationFlow,
    private val loggingHandler: GallazaInternalLoggingHandlerUseCase,
    private val redirectionHandler: AutoIdentificationPresenter,
    private val callbacksHandler: ResultDispatcher,
) : IdentificationCanceller {
    /**
     * The cancel response body is ignored, and only its emission matters. Each emission starts one
     * redirect URL lookup, so the subscriber only ever sees a URLResponse.
     */
    override fun cancel() {
        loggingHandler.logEvent(GallazaLoggingTypeEnum.NETWORKREQEUST.tag, "started - identification/cancel")
        // The token comes from the stored session settings rather than from a parameter, so the
        // session must already hold its auth token.
        val request = AuthTokenRequest(identificationUserDetails.gallazaSettings.authToken)
        apiService.cancelIdentification(request)
            .retryObservableWithDelay(5, 5, false)
            .flatMap {
                // This lookup is subscribed on IO by itself, because flatMap would otherwise run
                // it on whatever thread the cancel call emitted on.
                redirectModelUseCase.redirectUrl
                    .retryObservableWithDelay(5, 5, false)
                    .subscribeOn(rxJavaUtils.getIoDispatcher())
            }
            .subscribeOn(rxJavaUtils.getIoDispatcher())
            .observeOn(rxJavaUtils.getMainDispatcher())
            .subscribe(
                { response: URLResponse ->
                    loggingHandler.logEvent(GallazaLoggingTypeEnum.NETWORKREQEUST.tag, "finished - identification/cancel")
                    // Both "finished" events are logged together only after the redirect URL
                    // arrives, so the cancel call is not logged as finished if the lookup fails.
                    loggingHandler.logEvent(
                        GallazaLoggingTypeEnum.NETWORKREQEUST.tag,
                        "finished - identification/get/redirect-url",
                    )
                    // The redirect is handled before the callbacks are dispatched.
                    redirectionHandler.handleUrlResponse(response)
                    callbacksHandler.dispatch()
                },
                { throwable: Throwable ->
                    errorUseCase.onError(throwable)
                },
            ).also(compositeDisposable::add)
    }
}
