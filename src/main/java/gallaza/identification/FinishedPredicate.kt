/*
 * Tests whether an authentication result response has finished processing; the polling stream in
 * IdentificationResultPresenter uses it to end its repeat loop.
 */
package gallaza.identification

import com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult.AuthenticationResultResponseInternal
import com.gallaza.gallazaSdk.core.domain.models.GallazaProcessingStatus

object FinishedPredicate : (AuthenticationResultResponseInternal) -> Boolean {
    override fun invoke(response: AuthenticationResultResponseInternal): Boolean {
        // Letter case is ignored when comparing against the FINISHED status text.
        return response.processingStatus.equals(
            GallazaProcessingStatus.FINISHED.status,
            ignoreCase = true
        )
    }
}
