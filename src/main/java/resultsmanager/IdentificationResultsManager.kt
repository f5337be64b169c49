package resultsmanager

import com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult.RetakeSteps
import com.gallaza.gallazaSdk.idenfycore.models.documentTypeData.Step
import retake.DocumentStepsManager

/**
 * The results side of an identification session, handed to the session presenter.
 */
class IdentificationResultsManager {
    /** The steps the result asks to retake, as the SDK knows them. */
    fun getCommaSeparatedSteps(retakeSteps: RetakeSteps): List<Step> = DocumentStepsManager().getSteps(retakeSteps)
}
