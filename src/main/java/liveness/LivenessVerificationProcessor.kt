/*
 * Runs a face liveness check followed by an ID document check using the FaceTec SDK, and reports
 * problems to a ProcessingDelegate. Construction fetches and stores a license, initializes the
 * SDK, fetches a session token and then launches a session in which this object handles both
 * face-scan and ID-scan results. The face result is sent for enrollment. The ID result is held
 * back until enrollment reports FINISHED through a BehaviorSubject, and is then verified. Both
 * requests carry the same externalDatabaseRefID. All Rx subscriptions go into the shared
 * compositeDisposable, which resetState clears.
 */
package liveness

import android.content.Context
import com.facetec.sdk.FaceTecFaceScanProcessor
import com.facetec.sdk.FaceTecFaceScanResultCallback
import com.facetec.sdk.FaceTecIDScanProcessor
import com.facetec.sdk.FaceTecIDScanResult
import com.facetec.sdk.FaceTecIDScanResultCallback
import com.facetec.sdk.FaceTecIDScanStatus
import com.facetec.sdk.FaceTecSDK
import com.facetec.sdk.FaceTecSDKStatus
import com.facetec.sdk.FaceTecSessionActivity
import com.facetec.sdk.FaceTecSessionResult
import com.facetec.sdk.FaceTecSessionStatus
import com.gallaza.gallazaSdk.api.initialization.GallazaSettingsV2
import com.gallaza.gallazaSdk.api.logging.GallazaLoggingTypeEnum
import com.gallaza.gallazaSdk.core.presentation.view.DIProvidingBaseActivity
import com.gallaza.gallazaSdk.liveness.idcheck.domain.models.LivenessIdCheckStatus
import com.gallaza.gallazaSdk.liveness.idcheck.presentation.models.ZoomIdCheckInitializationParentVC
import com.gallaza.gallazaSdk.logging.domain.GallazaInternalLoggingHandlerUseCase
import app.liveness2.IdCheckVerifyUseCase
import app.liveness2.LivenessEnrollmentUseCase
import app.liveness2.LivenessSessionTokenUseCase
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.subjects.BehaviorSubject
import app.session4.SessionState
import token.SessionTokenResponse
import upload.DispatcherProvider
import app.verification.UuidGenerator
import zoom.SetZoomLicenseUseCase
import app.liveness.ZoomLicenseUseCase
import zoom.ZoomSdkInitUseCase

class LivenessVerificationProcessor(
    private val identificationUserDetailsService: SessionState,
    private val rxJavaUtils: DispatcherProvider,
    private val getLivenessSessionTokenResponseUseCase: LivenessSessionTokenUseCase,
    private val enrollUserUseCase: LivenessEnrollmentUseCase,
    private val verifyIdLivenessUseCase: IdCheckVerifyUseCase,
    private val compositeDisposable: CompositeDisposable,
    private val activityContext: Context,
    val processingDelegate: ProcessingDelegate,
    private val getZoomLicenseUseCaseWithoutStream: ZoomLicenseUseCase,
    private val setZoomLicenseUseCaseWithoutStream: SetZoomLicenseUseCase,
    private val zoomSDKInitializationUseCase: ZoomSdkInitUseCase,
    private val internalLoggingHandlerUseCase: GallazaInternalLoggingHandlerUseCase,
    zoomIdCheckInitializationParentVC: ZoomIdCheckInitializationParentVC,
) : ProcessorBase(), FaceTecFaceScanProcessor, FaceTecIDScanProcessor {

    /**
     * Result of the last proceedToNextStep call
     */
    var isProcessed: Boolean = false

    /**
     * Both fields are set on each face-scan callback and cleared to null whenever the result is
     * cancelled without a backend call.
     */
    private var faceScanCallback: FaceTecFaceScanResultCallback? = null
    private var faceScanResult: FaceTecSessionResult? = null

    /**
     * Both fields are set on each ID-scan callback and handled the same way as the face-scan pair
     * above.
     */
    private var idScanCallback: FaceTecIDScanResultCallback? = null
    private var idScanResult: FaceTecIDScanResult? = null

    /**
     * This is a BehaviorSubject, so it replays its latest value. An ID check that subscribes after
     * enrollment already finished still receives FINISHED at once and does not wait forever.
     */
    private var livenessStatus =
        BehaviorSubject.createDefault<LivenessIdCheckStatus>(LivenessIdCheckStatus.NOT_STARTED)

    /**
     * This is assigned in resetState, which init calls first. It must exist before any enroll or
     * verifyId request reads it.
     */
    private lateinit var externalDatabaseRefID: String


    /**
     * Exposes the constructor argument as a public read-only property.
     */
    val zoomIdCheckInitializationParentVC: ZoomIdCheckInitializationParentVC = zoomIdCheckInitializationParentVC

    /**
     * resetState runs before anything else so the reference ID and status are ready. A device
     * locked out by the SDK skips initialization entirely and reports the failure.
     */
    init {
        resetState()
        if (FaceTecSDK.getStatus(activityContext) == FaceTecSDKStatus.DEVICE_LOCKED_OUT) {
            processingDelegate.onInitializationFailed()
        } else {
            initializeZoom(
                activityContext, identificationUserDetailsService.gallazaSettings
            )
        }
    }

    /** Resets UI back to the default state. */
    private fun restoreCaptureUi() {
        (activityContext as DIProvidingBaseActivity).mainViewModel.scanNavigator.loadingState.onNext(true)
        (activityContext as DIProvidingBaseActivity).mainViewModel.scanNavigator.setLoadingEnabled(false)
    }

    /**
     * This is the third step of startup, called only after the SDK reports a successful
     * initialization. A token error goes to processingDelegate.onError, and no session is
     * launched.
     */
    private fun fetchSessionToken() {
        compositeDisposable.add(getLivenessSessionTokenResponseUseCase.fetchSessionToken(identificationUserDetailsService.authToken)
            .subscribeOn(rxJavaUtils.getIoDispatcher()).observeOn(rxJavaUtils.getMainDispatcher())
            .subscribe({ scanResult ->
                internalLoggingHandlerUseCase.logEvent(
                    GallazaLoggingTypeEnum.NETWORKREQEUST.tag,
                    "finished - liveliness/session-token/v3"
                )
                // The token is used right away to open the capture session.
                launchFaceScanSession(scanResult)
            }, { error ->
                processingDelegate.onError(error)
            })
        )
    }

    private fun initializeZoom(
        activityContext: Context, settings: GallazaSettingsV2
    ) {
        // Fetches the license on the IO dispatcher and delivers the result on the main dispatcher.
        // The license is stored in doOnSuccess, which runs before the subscribe block, so it is
        // saved before the SDK is initialized with it.
        compositeDisposable.add(getZoomLicenseUseCaseWithoutStream.getLicense()
            .subscribeOn(rxJavaUtils.getIoDispatcher()).observeOn(rxJavaUtils.getMainDispatcher())
            .doOnSubscribe {
                // Progress is shown as soon as the license request is subscribed.
                processingDelegate.showProgress()
            }
            .doOnSuccess {
                internalLoggingHandlerUseCase.logEvent(
                    GallazaLoggingTypeEnum.NETWORKREQEUST.tag,
                    "finished - liveliness/license/mobile"
                )
                setZoomLicenseUseCaseWithoutStream.execute(it)
            }
            .subscribe({
                val callback = ZoomInitCallback()
                zoomSDKInitializationUseCase.initialize(
                    activityContext, settings, it, callback
                )

            }, {
                processingDelegate.onError(it)
            })
        )
    }

    /**
     * This is an inner class so its completion handler can call fetchSessionToken and reach
     * processingDelegate on the enclosing instance.
     */
    inner class ZoomInitCallback : FaceTecSDK.InitializeCallback() {
        override fun onCompletion(successful: Boolean) {
            if (successful) {
                fetchSessionToken()
            } else {
                processingDelegate.onInitializationFailed()
            }
        }
    }

    private fun launchFaceScanSession(scanResult: SessionTokenResponse) {
        (activityContext as DIProvidingBaseActivity).mainViewModel.scanNavigator.setLoadingEnabled(true)
        // Passing this for both processor arguments sends face-scan and ID-scan results to the two
        // overrides below.
        FaceTecSessionActivity.createAndLaunchSession(
            activityContext, this, this, scanResult.sessionToken
        )
    }

    private fun resetState() {
        // A fresh UUID is created for each reset, so one enrollment and its matching ID
        // verification share a single reference ID.
        externalDatabaseRefID = UuidGenerator.generate()
        compositeDisposable.clear()
        livenessStatus.onNext(LivenessIdCheckStatus.NOT_STARTED)
    }

    /**
     * Handles the ID document result from the SDK. Null input, a non-success status or a missing
     * idScan cancels the step and restores the UI without any network call.
     */
    override fun processIDScanWhileFaceTecSDKWaits(
        idScanResult: FaceTecIDScanResult?,
        callback: FaceTecIDScanResultCallback?
    ) {
        this.idScanResult = idScanResult
        this.idScanCallback = callback
        if (idScanResult == null || callback == null) {
            callback?.cancel()
            restoreCaptureUi()
            idScanCallback = null
            return
        }
        if (idScanResult.status != FaceTecIDScanStatus.SUCCESS) {
            callback.cancel()
            restoreCaptureUi()
            idScanCallback = null
        } else if (idScanResult.idScan == null) {
            callback.cancel()
            restoreCaptureUi()
            idScanCallback = null
        } else {
            // Waits for enrollment before verifying. If the status is STARTED, filter blocks until
            // FINISHED arrives. If the status is already FINISHED, the replayed value passes at
            // once. take(1) makes verifyId run only once per subscription.
            compositeDisposable.add(
                livenessStatus
                    .subscribeOn(rxJavaUtils.getIoDispatcher())
                    .filter(LivenessFinishedCheck)
                    .take(1)
                    .flatMapSingle {
                        verifyIdLivenessUseCase
                            .verifyId(
                                identificationUserDetailsService.authToken,
                                idScanResult,
                                externalDatabaseRefID,
                                identificationUserDetailsService.isRecordIdentification()
                            )
                            .subscribeOn(rxJavaUtils.getIoDispatcher())
                    }.observeOn(rxJavaUtils.getMainDispatcher())
                    .subscribe({
                        internalLoggingHandlerUseCase.logEvent(
                            GallazaLoggingTypeEnum.NETWORKREQEUST.tag,
                            "finished - liveliness/verify-id/v3"
                        )
                        // wasProcessed is compared with true, so a null value takes the cancel
                        // branch. isProcessed stores whatever proceedToNextStep returns.
                        if (it.wasProcessed == true) {
                            isProcessed = callback.proceedToNextStep(
                                it.scanResultBlob
                            )
                        } else {
                            callback.cancel()
                            idScanCallback = null
                        }
                        restoreCaptureUi()
                    }, {
                        processingDelegate.onError(it)
                    }))

        }
    }

    /**
     * Handles the face-scan result. Null input or any status other than
     * SESSION_COMPLETED_SUCCESSFULLY cancels without calling the backend. In that case the
     * liveness status never reaches FINISHED.
     */
    override fun processSessionWhileFaceTecSDKWaits(
        sessionResult: FaceTecSessionResult?, callback: FaceTecFaceScanResultCallback?
    ) {
        faceScanResult = sessionResult
        faceScanCallback = callback

        if (callback == null || sessionResult == null) {
            callback?.cancel()
            restoreCaptureUi()
            faceScanCallback = null
            return
        }
        if (sessionResult!!.status != FaceTecSessionStatus.SESSION_COMPLETED_SUCCESSFULLY) {
            callback!!.cancel()
            restoreCaptureUi()
            faceScanCallback = null
            return
        }
        compositeDisposable.add(enrollUserUseCase.enroll(
            identificationUserDetailsService.authToken,
            sessionResult,
            externalDatabaseRefID,
            identificationUserDetailsService.isRecordIdentification()
        )
            .subscribeOn(rxJavaUtils.getIoDispatcher())
            .observeOn(rxJavaUtils.getMainDispatcher())
            .doOnSubscribe {
                // STARTED is emitted when the enrollment request is subscribed, before the
                // response arrives.
                livenessStatus.onNext(LivenessIdCheckStatus.STARTED)
            }
            .subscribe({
                internalLoggingHandlerUseCase.logEvent(
                    GallazaLoggingTypeEnum.NETWORKREQEUST.tag,
                    "finished - liveliness/enrollment/v3"
                )
                // A null wasProcessed is treated as not processed, so the step is cancelled.
                if (it.wasProcessed == true) {
                    isProcessed = callback!!.proceedToNextStep(
                        it.scanResultBlob!!
                    )
                } else {
                    callback!!.cancel()
                }
                restoreCaptureUi()
                // FINISHED is emitted after both outcomes, processed or cancelled, which releases
                // any ID verification waiting in the filter above.
                livenessStatus.onNext(LivenessIdCheckStatus.FINISHED)
            }, {
                processingDelegate.onError(it)
            }))
    }

    /**
     * Acts as the predicate for the livenessStatus filter and passes only FINISHED.
     */
    private data object LivenessFinishedCheck : (LivenessIdCheckStatus) -> Boolean {
        override fun invoke(state: LivenessIdCheckStatus) =
            state == LivenessIdCheckStatus.FINISHED
    }
}
