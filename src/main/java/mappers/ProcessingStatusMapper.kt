package mappers

import com.gallaza.gallazaSdk.core.domain.models.GallazaProcessingStatus

/**
 * The backend's processing status name as the enum; an unknown or missing name gives null.
 */
object ProcessingStatusMapper {
    fun map(processingStatus: String?): GallazaProcessingStatus? =
        GallazaProcessingStatus.values().firstOrNull { it.status == processingStatus }
}
