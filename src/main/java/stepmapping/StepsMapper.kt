package stepmapping

import com.gallaza.gallazaSdk.idenfycore.models.documentTypeData.Step
import documents.DocumentStep

/**
 * The flow's steps as the integrator knows them; steps the SDK has no name for are left out.
 */
object StepsMapper {
    fun map(steps: List<DocumentStep>): List<Step> =
        steps.mapNotNull { step -> Step.values().firstOrNull { it.jsonName == step.getName() } }
}
