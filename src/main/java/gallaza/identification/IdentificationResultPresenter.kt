/*
 * Polls the identification result endpoint and routes each status response to host callbacks, the
 * result stream and the redirect step. Once a non-null listener is set, setListener and each
 * onStart subscribe a request loop that re-sends 3 seconds after each response until one reports
 * FINISHED. onStop and a null listener cancel that loop. Each response takes one of two routes. If
 * the session can handle in-process results, status callbacks fire and the final result is saved;
 * otherwise only the final result starts the redirect step. A finished result is emitted on the
 * BehaviorSubject only after its redirect URL arrives.
 */
package gallaza.identification

import app.network.retry.retryFlowableWithDelay
import app.results.AuthResultHolder
import app.results.TokenHolder
import app.session4.SessionState
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaCallbackController
import com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult.AuthenticationResultResponseInternal
import com.gallaza.gallazaSdk.api.logging.GallazaLoggingTypeEnum
import com.gallaza.gallazaSdk.api.models.GallazaIdentificationResultStatus
import com.gallaza.gallazaSdk.api.models.GallazaProcessingResultState
import com.gallaza.gallazaSdk.core.domain.models.GallazaProcessingStatus
import com.gallaza.gallazaSdk.idenfycore.networking.models.requestBodies.AuthTokenRequest
import com.gallaza.gallazaSdk.idenfycore.networking.models.responseBodies.URLResponse
import com.gallaza.gallazaSdk.identificationresults.domain.models.IdentificationResultResponse
import com.gallaza.gallazaSdk.logging.domain.GallazaInternalLoggingHandlerUseCase
import com.gallaza.gallazaSdk.networking.domain.utils.apiservies.APIService
import documents.IdentificationFlow
import identification.IdentificationFlow as ErrorUseCase
import errorstore.ErrorStore
import errors.GallazaErrorMessages as IdenfyErrorMessages
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.subjects.BehaviorSubject
import status.IdentificationStatusParser
import upload.DispatcherProvider

class IdentificationResultPresenter(
    private val identificationUserDetailsService: SessionState?,
    private val apiService: APIService,
    private val errorUseCase: ErrorUseCase,
    private val rxJavaUtils: DispatcherProvider,
    private val libraryLifecycleDisposable: CompositeDisposable,
    private val getRedirectModelUseCase: RedirectUrlSource,
    private val identificationResultsRedirectionModelHandleUseCase: AutoIdentificationPresenter,
    private val storeSavedIdentificationResponseInternal: AuthResultHolder,
    private val gallazaInternalLoggingHandlerUseCase: GallazaInternalLoggingHandlerUseCase,
    private val storeGallazaError: ErrorStore,
) : IdentificationResultsPresenter {
    /**
     * Starts true, so a listener set before the first onStart can already poll; while false, each
     * repeat sends no request.
     */
    private var isStarted = true
    /**
     * Cleared once a FINISHED response is routed, so a later onStart does not start a new loop for
     * a finished identification.
     */
    private var isPolling = false
    private var listener: IdentificationFlow? = null
    /**
     * Replays the latest result to every new subscriber, so reset must push EmptyData to replace a
     * cached result.
     */
    override val identificationResults: BehaviorSubject<IdentificationResultResponse> =
        BehaviorSubject.create()
    /**
     * Holds only the polling subscription. The redirect request goes to
     * libraryLifecycleDisposable, which onStop and setListener(null) leave untouched.
     */
    private var disposables = CompositeDisposable()

    // IdentificationResultsPresenter
    override fun setListener(listener: IdentificationFlow?) {
        this.listener = listener
        // routeResponse dereferences listener with !!, so polling runs only while a non-null
        // listener is set here; detaching stops it.
        isPolling = listener != null
        if (isPolling) subscribeToResults() else disposables.clear()
    }

    /**
     * Called from both routes. An NFC failure is recorded as an error and nothing is emitted;
     * otherwise the response is emitted only after the redirect URL arrives.
     */
    override fun handleAuthenticationResult(response: AuthenticationResultResponseInternal) {
        if (response.nfcFailed) {
            storeGallazaError.store(IdenfyErrorMessages.nfcError())
        } else {
            val disposable = getRedirectModelUseCase.redirectUrl
                .subscribeOn(rxJavaUtils.getIoDispatcher())
                .observeOn(rxJavaUtils.getMainDispatcher())
                .subscribe({ redirectionModel: URLResponse ->
                    gallazaInternalLoggingHandlerUseCase.logEvent(
                        GallazaLoggingTypeEnum.NETWORKREQEUST.tag,
                        "finished - identification/get/redirect-url"
                    )
                    // The token is stored before the redirection handler and the stream's
                    // subscribers see the result.
                    TokenHolder.setToken(redirectionModel.redirectUrl)
                    identificationResultsRedirectionModelHandleUseCase.handleUrlResponse(redirectionModel)
                    identificationResults.onNext(IdentificationResultResponse.IdentificationResultResponseData(response))
                }) { throwable: Throwable ->
                    errorUseCase.onError(
                        throwable
                    )
                }
            libraryLifecycleDisposable.add(disposable)
        }
    }

    //
    // Lifecycle
    //
    override fun onStart() {
        isStarted = true
        // A new container replaces the old one, which is disposed first, keeping this start's
        // subscriptions apart from earlier ones.
        disposables.dispose()
        disposables = CompositeDisposable()
        subscribeToResults()
    }

    override fun onStop() {
        isStarted = false
        // clear cancels the loop but keeps the container reusable; onStart still swaps it for a
        // new one.
        disposables.clear()
    }

    override fun reset() {
        identificationResults.onNext(IdentificationResultResponse.EmptyData)
    }

    /**
     * Called anew by defer on every repeat, so isStarted and the auth token are read on every
     * cycle.
     */
    private fun createStatusObservable(): Observable<AuthenticationResultResponseInternal> {
        return if (isStarted) {
            gallazaInternalLoggingHandlerUseCase.logEvent(
                GallazaLoggingTypeEnum.NETWORKREQEUST.tag,
                "started - identification/get/result"
            )
            // Throws if no session was given.
            val authTokenRequest = AuthTokenRequest(identificationUserDetailsService!!.gallazaSettings.authToken)

            apiService.checkAuthenticationStatusObservable(authTokenRequest)
                .toObservable()
                .retryFlowableWithDelay(5, 5L, false)
                .map(ResponseMapper)
        } else {
            // Completes at once with no item, so repeatWhen waits another 3 seconds and comes back
            // here.
            Observable.empty()
        }
    }

    private fun subscribeToResults() {
        if (isPolling) {
            // defer runs one request, and repeatWhen re-subscribes 3 s after it completes.
            // takeUntil passes the first FINISHED response on and then ends the chain. For
            // example, PROCESSING, PROCESSING, FINISHED routes three items, then polling stops.
            val disposable = Observable.defer { createStatusObservable() }
                .repeatWhen(TimeoutMapper)
                .takeUntil(FinishedPredicate)
                .doOnNext { response: AuthenticationResultResponseInternal? ->
                    if (response != null) {
                        gallazaInternalLoggingHandlerUseCase.logEvent(
                            GallazaLoggingTypeEnum.NETWORKREQEUST.tag,
                            "finished - identification/get/result"
                        )
                    }
                }
                .subscribeOn(rxJavaUtils.getIoDispatcher())
                .observeOn(rxJavaUtils.getMainDispatcher())
                .retryFlowableWithDelay(5, 5L, false)
                .subscribe(
                    { response: AuthenticationResultResponseInternal -> this.routeResponse(response) }
                ) { throwable: Throwable -> errorUseCase.onError(throwable) }

            disposables.add(disposable)
        }
    }

    /**
     * Any status other than FINISHED goes to the stream unchanged on the non-in-process route.
     */
    private fun routeResponse(authenticationResultResponseInternal: AuthenticationResultResponseInternal) {
        if (identificationUserDetailsService!!.canHandleInProcessResults(listener!!)) {
            handleStatus(authenticationResultResponseInternal)
        } else if (authenticationResultResponseInternal.processingStatus
                .equals(GallazaProcessingStatus.FINISHED.status, ignoreCase = true)
        ) {
            // takeUntil already ends the stream on this item; clearing the flag keeps onStart from
            // restarting it.
            isPolling = false
            handleAuthenticationResult(authenticationResultResponseInternal)
        } else {
            identificationResults.onNext(IdentificationResultResponse.IdentificationResultResponseData(authenticationResultResponseInternal))
        }
    }

    /**
     * Statuses other than FINISHED and PROCESSING are ignored here: no callback and no emission.
     */
    private fun handleStatus(response: AuthenticationResultResponseInternal) {
        if (response.processingStatus.equals(GallazaProcessingStatus.FINISHED.status, ignoreCase = true)) {
            this.isPolling = false
            storeSavedIdentificationResponseInternal.setAuthResult(response)
            // The FINISHED state's flag tells whether attempts remain: attemptsLeft 2 gives true,
            // 0 gives false.
            GallazaCallbackController.onIdentificationStatusReceived(
                GallazaIdentificationResultStatus(
                    IdentificationStatusParser.parse(response.identificationStatus),
                    GallazaProcessingResultState.FINISHED(
                        response.attemptsLeft.toInt() > 0,
                        response.retakeSteps
                    )
                )
            )
            // Without a waiting screen of the integrator's, the SDK's results screen takes the result.
            if (!GallazaCallbackController.hasCustomWaitingFragment) handleAuthenticationResult(response)
        } else if (response.processingStatus.equals(GallazaProcessingStatus.PROCESSING.status, ignoreCase = true)) {
            // Unlike FINISHED, PROCESSING also pushes the interim response straight to the stream.
            GallazaCallbackController.onIdentificationStatusReceived(
                GallazaIdentificationResultStatus(
                    IdentificationStatusParser.parse(response.identificationStatus),
                    GallazaProcessingResultState.PROCESSING
                )
            )
            identificationResults.onNext(IdentificationResultResponse.IdentificationResultResponseData(response))
        }
    }
}
