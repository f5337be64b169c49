package mappers

import com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult.AuthenticationResultResponseInternal
import com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult.AuthenticationResultResponseInternalDTO
import com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult.RetakeSteps
import com.gallaza.gallazaSdk.core.domain.models.GallazaProcessingStatus

/**
 * The backend's identification result as the SDK keeps it: a field the backend left out reads
 * as not started, no attempts left, nothing to retake and every flag off.
 */
object ResponseDtoMapper {
    fun map(dto: AuthenticationResultResponseInternalDTO): AuthenticationResultResponseInternal =
        AuthenticationResultResponseInternal(
            dto.processingStatus ?: GallazaProcessingStatus.NOT_STARTED.status,
            dto.identificationStatus,
            dto.attemptsLeft ?: "0",
            dto.retakeSteps ?: RetakeSteps(),
            dto.nfcFailed == true,
            dto.nfcRetry == true,
            dto.manualReviewed == true,
            dto.mrzFound,
            dto.miraliaStatus,
            dto.willBeManuallyReviewed == true,
            dto.errorMessage
        )
}
