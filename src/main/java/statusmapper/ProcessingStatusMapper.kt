package statusmapper

import com.gallaza.gallazaSdk.core.domain.models.GallazaProcessingStatus

/**
 * The processing status the backend names, matched ignoring case; null for a status the SDK
 * doesn't know.
 */
object ProcessingStatusMapper {
    fun map(status: String?): GallazaProcessingStatus? =
        GallazaProcessingStatus.values().firstOrNull { it.status.equals(status, ignoreCase = true) }
}
