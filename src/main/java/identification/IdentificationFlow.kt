/*
 * Turns an identification error into backend calls and a stored error message. onError handles the
 * error at once or, when errorReportPending is set, waits until errorSubject emits true.
 * handleError maps the error to a message: one of three cancel-only messages cancels the
 * identification, and any other message is logged and reported. A finished or failed report, or a
 * successful cancel, leads to a redirect URL fetch whose result goes to the presenter. A failed
 * cancel or redirect marks the identification failed, every path stores the message, and every
 * subscription joins lifecycleDisposable.
 */
package identification

import app.network.retry.retryObservableWithDelay
import app.session.CancelIdentificationRepository
import com.gallaza.gallazaSdk.api.initialization.GallazaSettingsV2
import com.gallaza.gallazaSdk.api.logging.GallazaLoggingTypeEnum
import com.gallaza.gallazaSdk.idenfycore.networking.models.requestBodies.AuthTokenRequest
import com.gallaza.gallazaSdk.idenfycore.networking.models.responseBodies.URLResponse
import com.gallaza.gallazaSdk.logging.domain.GallazaInternalLoggingHandlerUseCase
import errors.GallazaErrorMessages as IdenfyErrorMessages
import errors.ErrorMessageMapper
import errorstore.ErrorStore
import identification.flow.IdentificationFailureMarker
import gallaza.identification.AutoIdentificationPresenter
import gallaza.identification.RedirectUrlSource
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.subjects.BehaviorSubject
import okhttp3.ResponseBody
import upload.DispatcherProvider

/**
 * Handles errors raised during an identification session.
 *
 * Depending on the mapped error message, the error is either reported to the backend
 * (with retries) or the identification is cancelled; afterwards the redirect URL is
 * fetched and the error message is stored.
 */
class IdentificationFlow(
    val settings: GallazaSettingsV2,
    private val lifecycleDisposable: CompositeDisposable,
    private val errorStore: ErrorStore,
    private val redirectModelUseCase: RedirectUrlSource,
    private val rxJavaUtils: DispatcherProvider,
    private val redirectionModelHandler: AutoIdentificationPresenter,
    private val updateStatusOnErrorUseCase: IdentificationFailureMarker,
    private val reportErrorUseCase: ErrorReporter,
    private val errorMapper: ErrorMessageMapper,
    private val loggingUseCase: GallazaInternalLoggingHandlerUseCase,
    private val cancelIdentificationUseCase: CancelIdentificationRepository,
) {

    /**
     * Starts at false. A BehaviorSubject replays its latest value, so a waiter in onError that
     * subscribes after true was emitted proceeds at once, while false values are filtered out.
     */
    val errorSubject: BehaviorSubject<Boolean> =
        BehaviorSubject.createDefault(false)

    // When set, onError waits for errorSubject to emit true before handling the error.
    var errorReportPending: Boolean = false

    fun onError(error: Throwable) {
        // Each call made while the flag is set adds its own one-shot subscription, so several
        // errors queued this way are all handled once errorSubject emits true. The flag is checked
        // at call time, not when errorSubject later emits.
        if (errorReportPending) {
            errorSubject
                .filter { it }
                .take(1)
                .subscribeOn(rxJavaUtils.getIoDispatcher())
                .observeOn(rxJavaUtils.getMainDispatcher())
                .subscribe(
                    FlagSuccessCallback(error),
                    FlagFailureCallback(),
                )
                .also(lifecycleDisposable::add)
        } else handleError(error)
    }


    private fun startRedirect(errorMessage: String) {
        fetchRedirectUrl(errorMessage)
    }



    private fun handleError(error: Throwable) {
        // The mapped message picks the branch below and is also the text stored in ErrorStore at
        // the end of each path.
        val message = errorMapper.messageFor(error)
        if (isOtherError(message)) {
            loggingUseCase.logEvent(
                GallazaLoggingTypeEnum.ERROREVENT.tag,
                "errorMessage:${error.message}, errorStackTrace:${error.stackTraceToString()}, errorToString: $error",
                error,
            )
            // The outcome of the report does not change what follows. Success only adds a finish
            // log entry, and both success and failure continue to the redirect URL fetch.
            reportErrorUseCase
                .reportError()
                .subscribeOn(rxJavaUtils.getIoDispatcher())
                .retryObservableWithDelay(5, 5L, false)
                .observeOn(rxJavaUtils.getMainDispatcher())
                .subscribe(
                    ReportSuccessCallback(message),
                    ReportFailureCallback(message),
                )
                .also(lifecycleDisposable::add)
        } else {
            // Cancel-only messages skip logging and reporting, and cancel the identification using
            // the current auth token.
            cancelAndRestart(message)
        }
    }

    /**
     * A successful cancel continues to the redirect fetch, as a report does. A failed cancel ends
     * the flow here by marking the identification failed and storing the message, with no
     * redirect.
     */
    private fun cancelAndRestart(message: String) {
        val request = AuthTokenRequest(settings.authToken)
        cancelIdentificationUseCase
            .cancelIdentification(request)
            .subscribeOn(rxJavaUtils.getIoDispatcher())
            .retryObservableWithDelay(5, 5L, false)
            .observeOn(rxJavaUtils.getMainDispatcher())
            .subscribe(
                CancelSuccessCallback(message),
                CancelFailureCallback(message),
            )
            .also(lifecycleDisposable::add)
    }

    /**
     * This is the last step for the report path and for the successful cancel path.
     */
    private fun fetchRedirectUrl(message: String) {
        redirectModelUseCase
            .redirectUrl
            .subscribeOn(rxJavaUtils.getIoDispatcher())
            .observeOn(rxJavaUtils.getMainDispatcher())
            .subscribe(
                RedirectSuccessCallback(message),
                RedirectFailureCallback(message),
            )
            .also(lifecycleDisposable::add)
    }

    /**
     * Example: a message equal to secondCancelOnlyError() yields false and sends handleError to
     * cancelAndRestart, while any other text yields true.
     */
    private fun isOtherError(identifier: String): Boolean =
        identifier != IdenfyErrorMessages.firstCancelOnlyError() &&
            identifier != IdenfyErrorMessages.secondCancelOnlyError() &&
            identifier != IdenfyErrorMessages.thirdCancelOnlyError()

    private inner class ReportSuccessCallback(private val message: String) : (ResponseBody) -> Unit {
        override fun invoke(response: ResponseBody) {
            loggingUseCase.logEvent(GallazaLoggingTypeEnum.NETWORKREQEUST.tag, "finished - identification/error")
            this@IdentificationFlow.restartFlow(message)
        }
    }

    private inner class ReportFailureCallback(private val message: String) : (Throwable) -> Unit {
        override fun invoke(error: Throwable) {
            this@IdentificationFlow.restartFlow(message)
        }
    }

    private inner class CancelSuccessCallback(private val message: String) : (ResponseBody) -> Unit {
        override fun invoke(response: ResponseBody) {
            this@IdentificationFlow.restartFlow(message)
        }
    }

    private inner class CancelFailureCallback(private val message: String) : (Throwable) -> Unit {
        override fun invoke(error: Throwable) {
            updateStatusOnErrorUseCase.markFailed()
            errorStore.storeError(message)
        }
    }

    private inner class FlagSuccessCallback(private val error: Throwable) : (Boolean) -> Unit {
        override fun invoke(finished: Boolean) {
            // The filter in onError lets only true through, so this runs handleError with the
            // error that was given to onError.
            if (finished) this@IdentificationFlow.propagateError(error)
        }
    }

    private inner class FlagFailureCallback : (Throwable) -> Unit {
        override fun invoke(onError: Throwable) {
            // If errorSubject itself signals an error, that throwable is handled here, not the one
            // passed to onError.
            this@IdentificationFlow.propagateError(onError)
        }
    }

    private inner class RedirectSuccessCallback(private val message: String) : (URLResponse) -> Unit {
        override fun invoke(response: URLResponse) {
            loggingUseCase.logEvent(GallazaLoggingTypeEnum.NETWORKREQEUST.tag, "finished - identification/get/redirect-url")
            // The presenter receives the response before storeError is called with the message.
            redirectionModelHandler.handleUrlResponse(response)
            errorStore.storeError(message)
        }
    }

    private inner class RedirectFailureCallback(private val message: String) : (Throwable) -> Unit {
        override fun invoke(error: Throwable) {
            updateStatusOnErrorUseCase.markFailed()
            errorStore.storeError(message)
        }
    }

    /**
     * restartFlow reaches fetchRedirectUrl through startRedirect and never re-enters onError or
     * handleError.
     */
    private fun restartFlow(message: String) = startRedirect(message)

    /**
     * This bypasses the errorReportPending check, so an error released from the wait in onError is
     * handled without waiting again.
     */
    private fun propagateError(error: Throwable) = handleError(error)
}
