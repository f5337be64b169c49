/*
 * Sends the user's MFA answer through APIService. It logs a start event, retries the request, runs
 * it on the IO dispatcher and delivers the outcome on the main dispatcher. Success logs a finish
 * event and runs the callback; any failure left after the retries goes to
 * IdentificationFlow.onError. The subscription joins the shared CompositeDisposable, so disposing
 * that container drops a submission still in flight.
 */
package miralia.login

import app.network.retry.retryObservableWithDelay
import com.gallaza.gallazaSdk.api.logging.GallazaLoggingTypeEnum
import com.gallaza.gallazaSdk.logging.domain.GallazaInternalLoggingHandlerUseCase
import com.gallaza.gallazaSdk.networking.domain.utils.apiservies.APIService
import com.gallaza.gallazaSdk.providerselection.domain.models.MFASubmissionModel
import identification.IdentificationFlow
import io.reactivex.rxjava3.disposables.CompositeDisposable
import upload.DispatcherProvider

/**
 * Sends the user's answer to the provider's MFA challenge; the login that follows tells whether it
 * was accepted.
 */
internal class MfaSubmission(
    private val apiService: APIService,
    private val rxJavaUtils: DispatcherProvider,
    private val compositeDisposable: CompositeDisposable,
    private val handleErrorUseCase: IdentificationFlow,
    private val gallazaInternalLoggingHandlerUseCase: GallazaInternalLoggingHandlerUseCase,
) : MfaSubmitter {
    /**
     * The callback receives no data because the response body is ignored. It signals only that the
     * request completed.
     */
    override fun submitMfa(mfaSubmission: MFASubmissionModel, callback: () -> Unit) {
        gallazaInternalLoggingHandlerUseCase.logEvent(
            GallazaLoggingTypeEnum.NETWORKREQEUST.tag,
            "started - identification/submit-miralia-mfa",
        )
        // Going by the wrapper's parameter names, this allows up to 5 retries 5 seconds apart,
        // with retryOnUnknown off.
        apiService.submitMiraliaMFA(mfaSubmission)
            .retryObservableWithDelay(5, 5L, false)
            .subscribeOn(rxJavaUtils.getIoDispatcher())
            .observeOn(rxJavaUtils.getMainDispatcher())
            .subscribe({
                gallazaInternalLoggingHandlerUseCase.logEvent(
                    GallazaLoggingTypeEnum.NETWORKREQEUST.tag,
                    "finished - identification/submit-miralia-mfa",
                )
                // The callback runs on the main dispatcher, after the finish log, and only on
                // success. It is never called on error.
                callback()
            }, { error ->
                handleErrorUseCase.onError(error)
            })
            .also(compositeDisposable::add)
    }
}
