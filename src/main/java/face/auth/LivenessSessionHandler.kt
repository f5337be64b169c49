/*
 * Turns each FaceTec liveness session result into events on Rx streams and answers the SDK's scan
 * callback. A successful session emits SessionCompleted with a LivenessCheck payload, then waits
 * on completionSubject to choose between succeed and retry. Any other result cancels the callback
 * and goes through handleSessionStatus. There, internal and camera statuses are retried
 * automatically up to maxAutoRetries times, counted until reset is called. All other statuses ask
 * the user to retry.
 */
package face.auth

import android.util.Log
import app.liveness.FaceScanResultProcessor
import app.verification.LivenessCustomizationFactory
import com.facetec.sdk.FaceTecFaceScanResultCallback
import com.facetec.sdk.FaceTecSessionResult
import com.facetec.sdk.FaceTecSessionStatus
import com.gallaza.gallazaSdk.idenfycore.networking.models.requestBodies.LivenessCheck
import com.gallaza.gallazaSdk.liveness.data.models.FaceTecError
import identification.IdentificationFlow
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.subjects.PublishSubject
import liveness.LivenessUiState
import upload.DispatcherProvider

internal class LivenessSessionHandler(
    private val compositeDisposable: CompositeDisposable,
    private val rxJavaUtils: DispatcherProvider,
    private val handleErrorUseCase: IdentificationFlow
) : FaceScanResultProcessor {
    /**
     * Number of automatic retries allowed before an internal or camera status is sent to
     * errorStream instead.
     */
    private val maxAutoRetries = 3

    //liveness attempt count
    private var retryCount = 0
    private val logTag = "gallazaSDKLiveness"

    /**
     * These are PublishSubjects, so only subscribers present when an event is emitted see it;
     * nothing is replayed.
     */
    private val errorSubject = PublishSubject.create<FaceTecError>()
    private val uiStateSubject = PublishSubject.create<LivenessUiState>()
    private var loggingEnabled: Boolean = false

    /** The retry after the error dialog starts counting the automatic retries from zero again. */
    fun reset() {
        retryCount = 0
    }

    override val errorStream: PublishSubject<FaceTecError>
        get() = errorSubject
    override val resultStream: PublishSubject<LivenessUiState>
        get() = uiStateSubject

    /**
     * Receives the verification outcome for a completed session from outside. true makes the scan
     * succeed and false asks the SDK to retry. Only the first value after each completed session
     * is used.
     */
    val completionSubject: PublishSubject<Boolean> = PublishSubject.create()

    /**
     * Ends the scan with succeed or cancel. In both cases it then pushes true to the
     * identification flow's errorSubject and clears errorReportPending.
     */
    private fun notifyResult(callback: FaceTecFaceScanResultCallback?, isSuccess: Boolean = false) {
        if (isSuccess) callback?.succeed() else callback?.cancel()
        handleErrorUseCase.errorSubject.onNext(true)
        handleErrorUseCase.errorReportPending = false
    }

    private fun requestRetry(callback: FaceTecFaceScanResultCallback?) {
        callback?.retry()
    }

    private fun handleSessionStatus(status: FaceTecSessionStatus) {
        when (status) {
            FaceTecSessionStatus.UNKNOWN_INTERNAL_ERROR,
            FaceTecSessionStatus.CAMERA_PERMISSION_DENIED,
            FaceTecSessionStatus.CAMERA_INITIALIZATION_ISSUE -> {
                // retryCount is read before it is incremented. With counts 0, 1 and 2, the first
                // three such statuses emit NeedsAutoRetry; the fourth, at count 3, goes to
                // errorStream.
                if (retryCount < maxAutoRetries) {
                    if (loggingEnabled) Log.d(
                        logTag,
                        "liveness UI state sent: LivenessSessionNotSuccessfulNeedsAutoRetry"
                    )
                    uiStateSubject.onNext(LivenessUiState.NeedsAutoRetry(false, null, true))
                } else {
                    errorSubject.onNext(FaceTecError.FaceTecStatus(status))
                }
                retryCount++
            }
            else -> {
                if (loggingEnabled) Log.d(
                    logTag,
                    "liveness UI state sent: LivenessSessionNotSuccessfulNeedsUserRetry"
                )
                // Every other status, including SESSION_UNSUCCESSFUL for a null result, reaches
                // the user with a mapped error code and leaves retryCount unchanged.
                val errorCode = LivenessCustomizationFactory.mapSessionStatus(status)
                uiStateSubject.onNext(LivenessUiState.NeedsUserRetry(false, null, true, errorCode))
            }
        }
    }

    private fun processSessionResult(
        result: FaceTecSessionResult?,
        callback: FaceTecFaceScanResultCallback?
    ) {
        if (result != null) {
            if (loggingEnabled) {
                Log.d(logTag, "livenessResultStatus: ${result.status.name}")
                Log.d(logTag, "livenessResultMessage: ${result.status}")
            }
            when (result.status) {
                FaceTecSessionStatus.SESSION_COMPLETED_SUCCESSFULLY -> {
                    // NO_WRAP keeps the encoded scan free of line breaks.
                    val faceScanString = android.util.Base64.encodeToString(result.faceScan, android.util.Base64.NO_WRAP)
                    val auditTrailImages = result.auditTrailCompressedBase64
                    // Only the first low-quality audit trail image is sent; an empty list gives an
                    // empty string.
                    val lowQualityAuditTrail =
                        if (result.lowQualityAuditTrailCompressedBase64.isNotEmpty()) result.lowQualityAuditTrailCompressedBase64[0] else ""
                    val faceScanDto = LivenessCheck(
                        sessionId = result.sessionId,
                        faceScan = faceScanString,
                        auditTrail = auditTrailImages,
                        lowQualityAuditTrailImage = lowQualityAuditTrail
                    )
                    // The subscription is made before SessionCompleted is emitted, so a verdict
                    // pushed during that emission is still seen. take(1) ends it after one value,
                    // and the callback then runs on the main dispatcher. Adding it to
                    // compositeDisposable lets clearing that container drop a pending wait.
                    completionSubject
                        .take(1)
                        .subscribeOn(rxJavaUtils.getIoDispatcher())
                        .observeOn(rxJavaUtils.getMainDispatcher())
                        .subscribe { isVerifySuccess ->
                            if (isVerifySuccess) {
                                notifyResult(callback, true)
                            } else {
                                requestRetry(callback)
                            }
                        }.also { compositeDisposable.add(it) }
                    uiStateSubject.onNext(
                        LivenessUiState.SessionCompleted(true, faceScanDto, false, result.sessionId)
                    )
                }
                else -> {
                    // A failed session cancels the scan first, then chooses between auto retry,
                    // error and user retry.
                    notifyResult(callback)
                    handleSessionStatus(result.status)
                }
            }
        } else {
            notifyResult(callback)
            handleSessionStatus(FaceTecSessionStatus.SESSION_UNSUCCESSFUL)
        }
    }

    override fun processSessionWhileFaceTecSDKWaits(
        result: FaceTecSessionResult?,
        callback: FaceTecFaceScanResultCallback?
    ) {
        processSessionResult(result, callback)
    }
}
