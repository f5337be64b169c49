/*
 * Sends a FaceTec liveness session to the enrollment API for enrollment. The session result,
 * external reference ID and auth token are mapped into a request model, and a zip is prepared from
 * the session when recording is enabled. A started event is logged before the call is wrapped in
 * retryObservableWithDelay with 5, 5L and false.
 */
package app.liveness2

import com.facetec.sdk.FaceTecSessionResult
import com.gallaza.gallazaSdk.api.logging.GallazaLoggingTypeEnum
import com.gallaza.gallazaSdk.liveness.idcheck.domain.models.LivenessEnrollmentResponseModel
import com.gallaza.gallazaSdk.logging.domain.GallazaInternalLoggingHandlerUseCase
import io.reactivex.rxjava3.core.Single
import networking.retryObservableWithDelay
import liveness.FaceTecResultMapper
import recording.PrepareZipFromZoomIdUseCase
import api.EnrollmentApi
import scans.ZoomScanResult

class LivenessEnrollmentUseCase(
    private val apiService: EnrollmentApi,
    private val prepareZipUseCase: PrepareZipFromZoomIdUseCase,
    private val loggingUseCase: GallazaInternalLoggingHandlerUseCase
) {

    fun enroll(
        authToken: String,
        zoomSessionResult: FaceTecSessionResult,
        externalDatabaseRefID: String,
        isRecordingEnabled: Boolean
    ): Single<LivenessEnrollmentResponseModel> {
        val requestBody = FaceTecResultMapper.toLivenessEnrollmentModel(
            zoomSessionResult,
            externalDatabaseRefID,
            authToken
        )
        // Runs at call time, ahead of any subscription, after the request model is built.
        if (isRecordingEnabled) {
            prepareZipUseCase.execute(ZoomScanResult.SessionResult(zoomSessionResult))
        }
        val startedEvent = "started - liveliness/enrollment/v3"
        loggingUseCase.logEvent(GallazaLoggingTypeEnum.NETWORKREQEUST.tag, startedEvent)
        return retryObservableWithDelay(
            apiService.enrollUserLiveness(requestBody),
            5,
            5L,
            false
        )
    }
}
