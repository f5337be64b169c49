/*
 * Receives FaceTec session results while the SDK waits and turns them into liveness UI states on
 * resultStream, or errors on errorStream. A successful session becomes a LivenessCheck carrying
 * the auth token, face scan and audit trails, published as SessionSuccessful. Its FaceTec callback
 * is held until loadingSubject emits true. Any other outcome cancels the callback at once and goes
 * through handleSessionStatus. That method retries certain statuses automatically up to maxRetries
 * and asks the user to retry for the rest. retryCount carries across sessions until reset is
 * called.
 */
package app.liveness

import android.util.Base64
import android.util.Log
import app.session4.SessionState
import app.verification.LivenessCustomizationFactory
import com.facetec.sdk.FaceTecFaceScanResultCallback
import com.facetec.sdk.FaceTecSessionResult
import com.facetec.sdk.FaceTecSessionStatus
import com.gallaza.gallazaSdk.api.logging.GallazaLoggingTypeEnum
import com.gallaza.gallazaSdk.idenfycore.networking.models.requestBodies.LivenessCheck
import com.gallaza.gallazaSdk.liveness.data.models.FaceTecError
import com.gallaza.gallazaSdk.logging.domain.GallazaInternalLoggingHandlerUseCase
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import identification.IdentificationFlow
import liveness.LivenessUiState
import upload.DispatcherProvider
import io.reactivex.rxjava3.subjects.PublishSubject

internal class LivenessSessionProcessor(
    private val loggingUseCase: GallazaInternalLoggingHandlerUseCase?,
    private val compositeDisposable: CompositeDisposable,
    private val userDetailsService: SessionState?,
    private val rxJavaUtils: DispatcherProvider,
    private var handleErrorUseCase: IdentificationFlow
) : FaceScanResultProcessor {

    /**
     * Counts failures with auto-retryable statuses. With maxRetries 3, the failures seen at counts
     * 0, 1 and 2 retry automatically and the fourth emits an error.
     */
    private var retryCount = 0
    private var maxRetries = 3
    private var loggingEnabled = false
    private var logTag = "gallazaSDKLiveness"

    /**
     * PublishSubjects hand subscribers only the items emitted after they subscribe.
     */
    private var errorSubject = PublishSubject.create<FaceTecError>()
    private var stateSubject = PublishSubject.create<LivenessUiState>()
    /**
     * Readable by others but only reassigned here; the presenter's result callback pushes true
     * into it to release a held scan.
     */
    var loadingSubject = PublishSubject.create<Boolean>()
        private set

    /**
     * Kept so that a newer successful session can remove the previous, still-waiting subscription
     * from the composite before adding its own.
     */
    private var pendingScanCheck: Disposable? = null

    /** The retry after the error dialog starts counting the automatic retries from zero again. */
    fun reset() {
        retryCount = 0
    }

    override val errorStream: PublishSubject<FaceTecError>
        get() = errorSubject

    override val resultStream: PublishSubject<LivenessUiState>
        get() = stateSubject

    /**
     * Succeeds or cancels the FaceTec callback (a null callback is skipped), then signals the
     * identification flow and clears its pending error report flag in either case.
     */
    private fun completeScan(callback: FaceTecFaceScanResultCallback?, success: Boolean = false) {
        if (success) {
            callback?.succeed()
        } else {
            callback?.cancel()
        }
        handleErrorUseCase.errorSubject.onNext(true)
        handleErrorUseCase.errorReportPending = false
    }

    private fun handleSessionStatus(status: FaceTecSessionStatus) {
        loggingUseCase?.logEvent(GallazaLoggingTypeEnum.ERROREVENT.tag, status.name)
        // Only these three statuses are retried without the user; every other status asks the user
        // to retry.
        if (status == FaceTecSessionStatus.UNKNOWN_INTERNAL_ERROR ||
            status == FaceTecSessionStatus.CAMERA_PERMISSION_DENIED ||
            status == FaceTecSessionStatus.CAMERA_INITIALIZATION_ISSUE
        ) {
            if (retryCount < maxRetries) {
                if (loggingEnabled) Log.d(logTag, "liveness UI state sent: LivenessSessionNotSuccessfulNeedsAutoRetry")
                stateSubject.onNext(LivenessUiState.NeedsAutoRetry(false, null, true))
            } else {
                errorSubject.onNext(FaceTecError.FaceTecStatus(status))
            }
            retryCount += 1
        } else {
            if (loggingEnabled) Log.d(logTag, "liveness UI state sent: LivenessSessionNotSuccessfulNeedsUserRetry")
            // The user-retry path maps the status to FaceTec customization and never changes
            // retryCount.
            val faceTecCustomization = LivenessCustomizationFactory.mapSessionStatus(status)
            stateSubject.onNext(LivenessUiState.NeedsUserRetry(false, null, true, faceTecCustomization)
            )
        }
    }

    private fun handleSessionResult(
        authToken: String,
        result: FaceTecSessionResult?,
        callback: FaceTecFaceScanResultCallback?
    ) {
        // A missing result is cancelled and handled as SESSION_UNSUCCESSFUL, which falls in the
        // user-retry branch.
        if (result == null) {
            completeScan(callback)
            handleSessionStatus(FaceTecSessionStatus.SESSION_UNSUCCESSFUL)
            return
        }

        if (loggingEnabled) {
            Log.d(logTag, "livenessResultStatus: ${result.status.name}")
            Log.d(logTag, "livenessResultMessage: ${result.status}")
        }

        if (result.status == FaceTecSessionStatus.SESSION_COMPLETED_SUCCESSFULLY) {
            // Get biometric info from the result
            val faceScan = Base64.encodeToString(result.faceScan, Base64.NO_WRAP)
            val bioAuditTrail = result.auditTrailCompressedBase64
            val lowQualityAuditTrail = result.lowQualityAuditTrailCompressedBase64

            // Only the first low quality audit trail is sent, if there is one
            val bioLowQualityAuditTrail =
                if (lowQualityAuditTrail.isNotEmpty()) result.lowQualityAuditTrailCompressedBase64[0] else ""

            val check = LivenessCheck(authToken, null, faceScan, bioAuditTrail, bioLowQualityAuditTrail, null, null)

            pendingScanCheck?.let { compositeDisposable.remove(it) }
            // Waits for the first true on loadingSubject, ignoring falses, then succeeds the
            // callback; take(1) ends the subscription after that one value.
            val scanCheck = loadingSubject
                    .filter { it }
                    .take(1)
                    .subscribeOn(rxJavaUtils.getIoDispatcher())
                    .observeOn(rxJavaUtils.getMainDispatcher())
                    .subscribe { success ->
                        if (success) {
                            completeScan(callback, true)
                        }
                    }
            pendingScanCheck = scanCheck
            compositeDisposable.add(scanCheck)

            // Emitted after the waiting subscription exists, so a true pushed in response to this
            // state is not missed.
            stateSubject.onNext(LivenessUiState.SessionSuccessful(true, check, false, result.sessionId))
        } else {
            completeScan(callback)
            handleSessionStatus(result.status)
        }
    }

    /**
     * With no session state the result is dropped, and the callback is neither succeeded nor
     * cancelled.
     */
    override fun processSessionWhileFaceTecSDKWaits(result: FaceTecSessionResult?, callback: FaceTecFaceScanResultCallback?) {
        userDetailsService?.let {
            handleSessionResult(it.authToken, result, callback)
        }
    }
}
