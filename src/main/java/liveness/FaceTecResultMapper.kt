/*
 * Converts FaceTec session and ID-scan results into a liveness enrollment model and an ID-scan
 * JSON object. Both stateless methods attach the given external database reference ID and use only
 * the first image of each image array.
 */
package liveness

import com.facetec.sdk.FaceTecIDScanResult
import com.facetec.sdk.FaceTecSessionResult
import com.gallaza.gallazaSdk.liveness.idcheck.data.models.LivenessEnrollmentModel
import org.json.JSONException
import org.json.JSONObject

internal object FaceTecResultMapper {

    fun toLivenessEnrollmentModel(
        zoomSessionResult: FaceTecSessionResult,
        externalDatabaseRefID: String,
        authToken: String
    ): LivenessEnrollmentModel {
        val faceScanBase64 = zoomSessionResult.faceScanBase64
        val auditTrailBase64 = zoomSessionResult.auditTrailCompressedBase64
        // Takes the first low-quality audit trail image only; there is no empty check here, so an
        // empty array throws.
        val auditTrailPreviewBase64 = zoomSessionResult.lowQualityAuditTrailCompressedBase64[0]

        return LivenessEnrollmentModel(
            authToken,
            zoomSessionResult.sessionId,
            faceScanBase64,
            auditTrailBase64,
            auditTrailPreviewBase64,
            externalDatabaseRefID
        )
    }

    fun toIdScanJson(zoomIDScanResult: FaceTecIDScanResult, externalDatabaseRefID: String): JSONObject {
        val idScanBase64 = zoomIDScanResult.idScanBase64
        val frontImagesCompressedBase64 = zoomIDScanResult.frontImagesCompressedBase64
        val backImagesCompressedBase64 = zoomIDScanResult.backImagesCompressedBase64

        val idScanJSON = JSONObject()
        try {
            idScanJSON.put("externalDatabaseRefID", externalDatabaseRefID)
            idScanJSON.put("idScan", idScanBase64)

            // Image keys appear only when an array is non-empty; otherwise the JSON holds just the
            // reference ID and scan.
            if (frontImagesCompressedBase64.size > 0) {
                idScanJSON.put("idScanFrontImage", frontImagesCompressedBase64[0])
            }
            if (backImagesCompressedBase64.size > 0) {
                idScanJSON.put("idScanBackImage", backImagesCompressedBase64[0])
            }
        } catch (e: JSONException) {
            // A JSON failure is only logged; the object is returned with whatever keys were put
            // before it.
            e.printStackTrace()
        }

        return idScanJSON
    }

}
