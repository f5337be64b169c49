/*
 * Sends a liveness check to the enrollment API and reflects the outcome in the shared upload and
 * session state. submitLiveness marks the LIVENESS step as loading and copies the check into a
 * request with a fresh UUID. It runs the call on the I/O dispatcher through the retry helper and
 * handles the response on the main dispatcher. A successful response completes the session, marks
 * the step successful and hands the first audit trail image to the user flow controller; every
 * outcome ends in the callback.
 */
package app.liveness

import app.network.retry.retryObservableWithDelay
import app.results.UploadedPhotosStore
import app.session3.IdentificationSession
import app.verification.UuidGenerator
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaUserFlowController
import com.gallaza.gallazaSdk.api.logging.GallazaLoggingTypeEnum
import com.gallaza.gallazaSdk.idenfycore.models.documentTypeData.Step
import com.gallaza.gallazaSdk.idenfycore.networking.models.requestBodies.LivenessCheck
import com.gallaza.gallazaSdk.identificationresults.presentation.state.IdentificationResultsUploadedPhotosState
import com.gallaza.gallazaSdk.liveness.idcheck.data.models.LivenessEnrollmentModel
import com.gallaza.gallazaSdk.liveness.idcheck.domain.models.LivenessEnrollmentResponseModel
import com.gallaza.gallazaSdk.logging.domain.GallazaInternalLoggingHandlerUseCase
import enrollment.EnrollmentApi
import identification.IdentificationFlow
import io.reactivex.rxjava3.disposables.CompositeDisposable
import upload.DispatcherProvider

class LivenessEnrollmentHandler(
    private val storeIdentificationSessionData: IdentificationSession,
    private val storeUploadedPhotosStateUseCase: UploadedPhotosStore,
    private val handleErrorUseCase: IdentificationFlow,
    private val libraryLifecycleCompositeDisposable: CompositeDisposable,
    private val rxJavaUtils: DispatcherProvider,
    private val gallazaInternalLoggingHandlerUseCase: GallazaInternalLoggingHandlerUseCase,
    private val apiService: EnrollmentApi
) : LivenessEnrollment {

    override fun submitLiveness(
        livenessCheck: LivenessCheck,
        callback: (Boolean?) -> Unit
    ) {
        // Shows the step as loading before any network work; it stays LOADING unless a successful
        // response moves it to SUCCESS.
        storeUploadedPhotosStateUseCase.updatePhotoStatus(
            step = Step.LIVENESS.toString(),
            status = IdentificationResultsUploadedPhotosState.IdentificationResultsStatus.LOADING
        )

        gallazaInternalLoggingHandlerUseCase.logEvent(
            GallazaLoggingTypeEnum.NETWORKREQEUST.tag,
            "started - liveliness/enrollment/v3",
        )

        // One UUID per call; the request object is built once, so any retries of this observable
        // share it.
        val uuid = UuidGenerator.generate()
        val livenessRequest = LivenessEnrollmentModel(
            livenessCheck.authToken,
            livenessCheck.sessionToken,
            livenessCheck.faceScan,
            livenessCheck.auditTrail,
            livenessCheck.lowQualityAuditTrailImage,
            uuid
        )

        val enrollmentObservable = apiService.enrollUserLiveness(livenessRequest)

        // subscribeOn applies to the upstream source wherever it sits in the chain, so the request
        // runs on the I/O dispatcher; observeOn moves result handling, including the callback, to
        // the main dispatcher.
        val enrollmentDisposable =
            enrollmentObservable
                .subscribeOn(
                    rxJavaUtils.getIoDispatcher()
                )
                .retryObservableWithDelay(5, 5L, false)
                .observeOn(
                    rxJavaUtils.getMainDispatcher()
                )
                .subscribe(
                    { response: LivenessEnrollmentResponseModel ->
                        gallazaInternalLoggingHandlerUseCase.logEvent(
                            GallazaLoggingTypeEnum.NETWORKREQEUST.tag,
                            "finished - liveliness/enrollment/v3",
                        )

                        // success is nullable: only an explicit true completes the session, while
                        // false or null skip this block.
                        if (response.success == true) {
                            storeIdentificationSessionData.markComplete()

                            storeUploadedPhotosStateUseCase.updatePhotoStatus(
                                step = Step.LIVENESS.toString(),
                                status = IdentificationResultsUploadedPhotosState.IdentificationResultsStatus.SUCCESS
                            )

                            // Only the first audit trail image is forwarded, and nothing is
                            // forwarded when auditTrail is null or empty.
                            livenessCheck.auditTrail?.firstOrNull()?.let { image ->
                                GallazaUserFlowController.onPhotoUploaded(
                                    image,
                                    "LIVENESS"
                                )
                            }
                        }
                        // Passes success through unchanged, so the callback can receive null; a
                        // stream error reaching subscribe gives false instead.
                        callback(response.success)
                    },
                    { callback(false) }
                )

        // Tying the subscription to the library-wide CompositeDisposable means disposing it
        // cancels an in-flight request.
        libraryLifecycleCompositeDisposable.add(
            enrollmentDisposable
        )
    }
}
