package mappers

import com.gallaza.gallazaSdk.api.response.GallazaIdentificationResult
import com.gallaza.gallazaSdk.api.response.ManualIdentificationStatus
import com.gallaza.gallazaSdk.identificationresults.data.models.InternalGallazaIdentificationResult
import com.gallaza.gallazaSdk.identificationresults.data.models.InternalManualIdentificationStatus

/**
 * The identification's result as the caller receives it. A manual review that found the
 * identification suspected is reported as failed, with the suspicion in the suspected status.
 */
object ResultMapper {
    fun map(result: InternalGallazaIdentificationResult): GallazaIdentificationResult =
        GallazaIdentificationResult(
            result.autoIdentificationStatus,
            when (result.manualIdentificationStatus) {
                InternalManualIdentificationStatus.INACTIVE -> ManualIdentificationStatus.INACTIVE
                InternalManualIdentificationStatus.WAITING -> ManualIdentificationStatus.WAITING
                InternalManualIdentificationStatus.APPROVED -> ManualIdentificationStatus.APPROVED
                InternalManualIdentificationStatus.SUSPECTED,
                InternalManualIdentificationStatus.FAILED -> ManualIdentificationStatus.FAILED
            },
            result.suspectedIdentificationStatus,
        )
}
