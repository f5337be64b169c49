package uiutil

import app.ids.ResourceIds
import com.gallaza.gallazaSdk.idenfycore.models.documentTypeData.Step
import documents.IdentificationFlow
import identification.results.ResultStepsState
import steps.DocumentStep
import steps.StepTitle
import java.util.Locale

/**
 * The results screen's step list for the document's steps, titled in the given language: a step
 * the SDK knows by its own title, a step the partner configured by the title it gave for that
 * language (else English, else its name). Without a document no step is listed yet.
 */
class IdentificationResultsHelper {
    fun getTranslations(document: IdentificationFlow?, locale: Locale): ResultStepsState {
        if (document == null) return ResultStepsState.ResultDefaultIdentificationResultsStep(emptyList())
        val steps = document.combinedSteps.map { step ->
            val name = step.getName()
            val title = when (step) {
                is documents.DocumentStep.ConfiguredStep -> StepTitle.TextStepTitle(
                    step.texts[locale.language]?.get("title") ?: step.texts["en"]?.get("title") ?: name
                )
                else -> StepTitle.ResourceStepTitle(titleOf(name))
            }
            DocumentStep(name, title, ResourceIds.resultsStepLoadingIcon, ResourceIds.resultsStepDivider)
        }
        return ResultStepsState.ResultAvailableIdentificationResultsStep(steps)
    }

    private fun titleOf(step: String): Int = when (step) {
        Step.FRONT.jsonName -> ResourceIds.resultsStepFrontTitle
        Step.BACK.jsonName -> ResourceIds.resultsStepBackTitle
        Step.FACE.jsonName -> ResourceIds.resultsStepFaceTitle
        Step.LIVENESS.jsonName -> ResourceIds.resultsStepLivenessTitle
        Step.PASSPORT_COVER.jsonName -> ResourceIds.resultsStepPassportCoverTitle
        Step.UTILITY_BILL.jsonName, Step.SECOND_UTILITY_BILL.jsonName -> ResourceIds.resultsStepUtilityBillTitle
        Step.NFC.jsonName -> ResourceIds.resultsStepNfcTitle
        Step.MIRALIA.jsonName -> ResourceIds.resultsStepProviderTitle
        else -> ResourceIds.resultsStepOtherTitle
    }
}
