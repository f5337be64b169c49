/*
 * Gives callers the presenter's identification result stream and passes retake steps to the
 * session.
 */
package identification.flow

import app.session3.IdentificationSession
import com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult.RetakeSteps
import com.gallaza.gallazaSdk.identificationresults.domain.models.IdentificationResultResponse
import gallaza.identification.IdentificationResultsPresenter
import io.reactivex.rxjava3.subjects.BehaviorSubject

class IdentificationResultsProvider(
    private val checkResultsUseCase: IdentificationResultsPresenter,
    private val sessionData: IdentificationSession,
) {
    /**
     * Returns the presenter's own BehaviorSubject, so a new subscriber immediately receives the
     * latest stored result.
     */
    fun getIdentificationResult(): BehaviorSubject<IdentificationResultResponse> {
        return checkResultsUseCase.identificationResults
    }

    /**
     * This is a direct delegation with no validation.
     */
    fun saveRetakeSteps(retakeSteps: RetakeSteps) {
        sessionData.setRetakeSteps(retakeSteps)
    }
}
