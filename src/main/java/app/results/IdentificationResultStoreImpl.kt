/*
 * Keeps the latest identification result in memory, replacing it wholesale on each setResult.
 */
package app.results

import com.gallaza.gallazaSdk.api.response.AutoIdentificationStatus
import com.gallaza.gallazaSdk.api.response.SuspectedIdentificationStatus
import com.gallaza.gallazaSdk.identificationresults.data.models.InternalGallazaIdentificationResult
import com.gallaza.gallazaSdk.identificationresults.data.models.InternalManualIdentificationStatus

class IdentificationResultStoreImpl : IdentificationResultStore {
    /**
     * Default before any setResult: automatic status UNVERIFIED, manual status INACTIVE and both
     * suspected flags false, so getResult never returns null.
     */
    private var result = InternalGallazaIdentificationResult(
        AutoIdentificationStatus.UNVERIFIED,
        InternalManualIdentificationStatus.INACTIVE,
        SuspectedIdentificationStatus(
            false,
            false
        )
    )

    override fun setResult(internalGallazaIdentificationResult: InternalGallazaIdentificationResult) {
        result = internalGallazaIdentificationResult
    }

    override fun getResult(): InternalGallazaIdentificationResult {
        return result
    }

    companion object
}
