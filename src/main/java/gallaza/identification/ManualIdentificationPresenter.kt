/*
 * Polls the server for a manual review verdict and publishes it as
 * ManualIdentificationMappedResult values on a BehaviorSubject. clear() starts a cycle: it reports
 * WAITING, turns polling on and starts a countdown whose callbacks push waiting or expired values
 * into the same subject. Each poll goes through fetchAuthResultSource, which needs a session bound
 * through bindUserDetails and the presenter being started; otherwise it yields nothing and the
 * next try comes 30 seconds later. onStop and onStart drop and rebuild the subscription, and the
 * first reviewed response ends polling through handleAuthResult.
 */
package gallaza.identification

import app.network.retry.retryFlowableWithDelay
import app.session4.SessionState
import mappers.ResponseDtoMapper as AuthenticationResultMapper
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaIdentificationStatus
import com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult.AuthenticationResultResponseInternal
import com.gallaza.gallazaSdk.api.logging.GallazaLoggingTypeEnum
import com.gallaza.gallazaSdk.idenfycore.networking.models.requestBodies.AuthTokenRequest
import com.gallaza.gallazaSdk.identificationresults.data.models.InternalManualIdentificationStatus
import com.gallaza.gallazaSdk.identificationresults.data.models.ManualIdentificationResults
import com.gallaza.gallazaSdk.identificationresults.domain.models.ManualIdentificationMappedResult
import com.gallaza.gallazaSdk.logging.domain.GallazaInternalLoggingHandlerUseCase
import com.gallaza.gallazaSdk.networking.domain.utils.apiservies.APIService
import io.reactivex.rxjava3.disposables.CompositeDisposable
import errors.ErrorMessageMapper
import identification2.ManualIdentificationStatusListener
import java.util.concurrent.TimeUnit
import mappers.ManualIdentificationResultsMapper
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.BehaviorSubject
import upload.DispatcherProvider

internal class ManualIdentificationPresenter(
    private val updateIdentificationStatusManualAfterResultsUseCase: ManualIdentificationStatusListener,
    private val mapThrowableToGallazaError: ErrorMessageMapper,
    private val apiService: APIService,
    private val gallazaInternalLoggingHandlerUseCase: GallazaInternalLoggingHandlerUseCase,
    private val rxJavaUtils: DispatcherProvider,
) : ManualResultSource {

    /**
     * A BehaviorSubject replays its latest value, so an observer that subscribes after a result
     * was emitted still receives it.
     */
    val resultsSubject =
        BehaviorSubject.create<ManualIdentificationMappedResult>()

    private var userDetailsService: SessionState? = null

    override val results: BehaviorSubject<ManualIdentificationMappedResult>
        get() = resultsSubject

    /**
     * Set by clear() and reset by handleAuthResult; startPolling does nothing while it is false,
     * so onStart only resumes a cycle that has no verdict yet.
     */
    private var isPolling: Boolean = false

    private var lastPollTime: Long = 0

    /**
     * Cleared rather than disposed by onStart and onStop, so the container stays usable for later
     * subscriptions.
     */
    private var disposables = CompositeDisposable()
    /**
     * Both callbacks write to the subject that carries the poll results; the timer is cancelled in
     * handleAuthResult.
     */
    private val pollingTimer = CountdownTimerController(object : WaitingCallback {
        override fun onExpired() {
            resultsSubject.onNext(ManualIdentificationMappedResult.ManualIdentificationResultFailed("expired"))
        }

        override fun onWaiting(response: String) {
            resultsSubject.onNext(ManualIdentificationMappedResult.WaitingForResults(response))
        }
    })
    /**
     * Cleared by onStop; while it is false, every deferred fetch completes empty at once.
     */
    private var isStarted: Boolean = true
    private fun fetchAuthResultSource(): Observable<AuthenticationResultResponseInternal> {
        if (!isStarted) {
            return Observable.empty()
        }

        val details = userDetailsService ?: return Observable.empty()

        gallazaInternalLoggingHandlerUseCase.logEvent(
            GallazaLoggingTypeEnum.NETWORKREQEUST.tag,
            "started - identification/get/result"
        )

        val authTokenRequest = AuthTokenRequest(details.gallazaSettings.authToken)

        // Errors first pass through retryFlowableWithDelay, and each response is then mapped to
        // the internal result model.
        val source = apiService.checkAuthenticationStatusObservable(authTokenRequest).toObservable()
            .retryFlowableWithDelay(
                5,
                5L,
                false
            )
            .map { AuthenticationResultMapper.map(it) }

        return source
    }

    private fun startPolling() {
        if (isPolling) {
            // defer calls fetchAuthResultSource again on every repeat, so a change to isStarted or
            // the bound session takes effect at the next poll. takeUntil ends the stream after the
            // first response with manualReviewed true, and filter drops the earlier unreviewed
            // ones, so only that reviewed response reaches handleAuthResult. An error that gets
            // past the outer retry wrapper ends the loop and is emitted as a failure carrying the
            // mapped message.
            val disposable = Observable.defer { fetchAuthResultSource() }
                // Poll again 30 seconds after each completed request
                .repeatWhen { observable -> observable.delay(30L, TimeUnit.SECONDS) }
                .doOnNext { result ->
                    if (result != null) {
                        gallazaInternalLoggingHandlerUseCase.logEvent(
                            GallazaLoggingTypeEnum.NETWORKREQEUST.tag,
                            "finished - identification/get/result"
                        )
                    }
                }
                .takeUntil { result: AuthenticationResultResponseInternal -> result.manualReviewed }
                .filter { it.manualReviewed }
                .subscribeOn(rxJavaUtils.getIoDispatcher())
                .observeOn(rxJavaUtils.getMainDispatcher())
                .retryFlowableWithDelay(5, 5L, false)
                .subscribe(
                    { results ->
                        handleAuthResult(results)
                    },
                    { throwable ->
                        resultsSubject.onNext(
                            ManualIdentificationMappedResult.ManualIdentificationResultFailed(
                                mapThrowableToGallazaError.messageFor(throwable)
                            )
                        )
                    }
                )
            // Kept here so onStop can cancel the loop; onStart clears it before starting again.
            disposables.add(disposable)
        }
    }

    private fun handleAuthResult(results: AuthenticationResultResponseInternal) {
        // Resetting the flag first stops a later onStart from resuming polling, and cancelling the
        // timer stops an expired value from following the verdict.
        isPolling = false
        pollingTimer.cancel()
        val mappedResult: ManualIdentificationResults =
            ManualIdentificationResultsMapper.map(results)

        // A suspected status is checked on the raw response and emitted without mapped data. Any
        // other status reports approved or failed from the mapped manualApproved flag, and then
        // the mapped results are emitted.
        if (results.identificationStatus == GallazaIdentificationStatus.SUSPECTED.status) {
            setSuspected()
            resultsSubject.onNext(ManualIdentificationMappedResult.ManualIdentificationResultSuspected)
        } else {
            if (mappedResult.manualApproved) {
                setApproved()
            } else if (!mappedResult.manualApproved) {
                setFailed()
            }
            resultsSubject.onNext(
                ManualIdentificationMappedResult.ManualIdentificationResultSuccess(
                    mappedResult
                )
            )
        }
    }

    override fun clear() {
        // WAITING is reported before polling starts, so the listener gets the waiting state before
        // any verdict.
        updateIdentificationStatusManualAfterResultsUseCase.onManualIdentificationStatus(InternalManualIdentificationStatus.WAITING)
        lastPollTime = System.currentTimeMillis()
        isPolling = true
        startPolling()
        pollingTimer.start()
    }

    override fun onStart() {
        isStarted = true
        disposables.clear()
        startPolling()
    }

    /**
     * Dropping the subscription stops the repeat loop, but isPolling stays set, so the next
     * onStart resumes polling if no verdict has arrived.
     */
    override fun onStop() {
        isStarted = false
        disposables.clear()
    }

    private fun setApproved() {
        updateIdentificationStatusManualAfterResultsUseCase.onManualIdentificationStatus(InternalManualIdentificationStatus.APPROVED)
    }

    private fun setSuspected() {
        updateIdentificationStatusManualAfterResultsUseCase.onManualIdentificationStatus(InternalManualIdentificationStatus.SUSPECTED)
    }

    fun setFailed() {
        updateIdentificationStatusManualAfterResultsUseCase.onManualIdentificationStatus(InternalManualIdentificationStatus.FAILED)
    }

    /**
     * Polls can only send a request after this is called, because fetches complete empty without a
     * session.
     */
    override fun bindUserDetails(identificationUserDetailsService: SessionState) {
        this.userDetailsService = identificationUserDetailsService
    }

}
