package retake

import com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult.RetakeSteps
import com.gallaza.gallazaSdk.idenfycore.models.documentTypeData.Step

/**
 * The steps to take again, as the results name them; names the SDK doesn't know are left out.
 */
class DocumentStepsManager {
    fun getSteps(retakeSteps: RetakeSteps): List<Step> =
        retakeSteps.steps.mapNotNull { name -> Step.values().firstOrNull { it.jsonName == name } }
}
