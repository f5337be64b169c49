/*
 * Replaces the whole stored identification result with a newly received one, unlike the status
 * updaters that change single fields.
 */
package identification2

import com.gallaza.gallazaSdk.identificationresults.data.models.InternalGallazaIdentificationResult
import identify.result.IdentificationResultStore

/**
 * Stores the raw [InternalGallazaIdentificationResult] in [IdentificationResultStore].
 */
class IdentificationResultSaver(
    private val repository: IdentificationResultStore
) {

    fun onIdentificationResult(internalGallazaIdentificationResult: InternalGallazaIdentificationResult) {
        // Overwrites every field stored before, including statuses merged earlier.
        repository.result = internalGallazaIdentificationResult
    }

}
