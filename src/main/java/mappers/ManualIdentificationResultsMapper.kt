package mappers

import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaIdentificationStatus
import com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult.AuthenticationResultResponseInternal
import com.gallaza.gallazaSdk.identificationresults.data.models.ManualIdentificationResults

/**
 * The outcome of a finished manual review: approved when the reviewer's status is APPROVED.
 */
object ManualIdentificationResultsMapper {
    fun map(result: AuthenticationResultResponseInternal): ManualIdentificationResults =
        ManualIdentificationResults(
            result.identificationStatus.equals(GallazaIdentificationStatus.APPROVED.status, ignoreCase = true)
        )
}
