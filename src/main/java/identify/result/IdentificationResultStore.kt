package identify.result

import com.gallaza.gallazaSdk.identificationresults.data.models.InternalGallazaIdentificationResult

/**
 * Stores and retrieves the current {@link InternalGallazaIdentificationResult} instance.
 */
interface IdentificationResultStore {
    /**
     * The currently stored identification result.
     */
    var result: InternalGallazaIdentificationResult
}
