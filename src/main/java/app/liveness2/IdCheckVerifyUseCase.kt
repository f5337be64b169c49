/*
 * Sends a FaceTec ID scan to the enrollment API's verifyId endpoint. The scan result is mapped to
 * JSON with the external reference ID, the auth token is added, and the body is sent as UTF-8
 * JSON. When recording is enabled, a zip is prepared from the same scan. A started event is logged
 * before the request is wrapped in retryObservableWithDelay with 5, 5L and false.
 */
package app.liveness2

import io.reactivex.rxjava3.core.Single
import networking.retryObservableWithDelay
import com.facetec.sdk.FaceTecIDScanResult
import com.gallaza.gallazaSdk.api.logging.GallazaLoggingTypeEnum
import com.gallaza.gallazaSdk.liveness.idcheck.data.models.IdCheckResponseBody
import com.gallaza.gallazaSdk.logging.domain.GallazaInternalLoggingHandlerUseCase
import liveness.FaceTecResultMapper
import recording.PrepareZipFromZoomIdUseCase
import api.EnrollmentApi
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import scans.ZoomScanResult

class IdCheckVerifyUseCase(
    private val apiService: EnrollmentApi,
    private val prepareZipUseCase: PrepareZipFromZoomIdUseCase,
    private val loggingUseCase: GallazaInternalLoggingHandlerUseCase
) {
    private fun buildRequestBody(
        authToken: String,
        zoomIDScanResult: FaceTecIDScanResult,
        externalDatabaseRefID: String
    ): RequestBody {
        val requestBody = FaceTecResultMapper.toIdScanJson(zoomIDScanResult, externalDatabaseRefID)
        requestBody.put("authToken", authToken)
        val jsonMediaType = "application/json; charset=utf-8".toMediaType()
        return requestBody.toString().toRequestBody(jsonMediaType)
    }

    fun verifyId(
        authToken: String,
        zoomIDScanResult: FaceTecIDScanResult,
        externalDatabaseRefID: String,
        isRecordingEnabled: Boolean
    ): Single<IdCheckResponseBody> {
        val requestBody = buildRequestBody(authToken, zoomIDScanResult, externalDatabaseRefID)
        // Zip preparation and the started log run when verifyId is called, not when the returned
        // Single is subscribed, so they happen even if it is never subscribed.
        if (isRecordingEnabled) {
            prepareZipUseCase.execute(
                ZoomScanResult.IdScanResult(zoomIDScanResult)
            )
        }
        val startedEvent = "started - liveliness/verify-id/v3"
        loggingUseCase.logEvent(GallazaLoggingTypeEnum.NETWORKREQEUST.tag, startedEvent)
        return retryObservableWithDelay(
            apiService.verifyId(requestBody),
            5,
            5L,
            false
        )
    }
}
