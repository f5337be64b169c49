/*
 * Finds the current step in the session's document of the given type and builds a FaceState from
 * either the step's configured texts or from resource ids picked by title and description. Both
 * resource choices also depend on session flags: zoom liveness for the face title, and the
 * smart-engine step for the description.
 */
package session

import app.session4.SessionState
import com.gallaza.gallazaSdk.R
import com.gallaza.gallazaSdk.idenfycore.models.documentTypeData.DocumentTypeEnum
import com.gallaza.gallazaSdk.idenfycore.models.documentTypeData.Step
import documents.DocumentStep
import uiviewmodels.FaceState
import uiviewmodels.IdentificationStepTextViewModel

/**
 * The onboarding texts of the current step: the texts a configured step brings in the user's
 * language (else in English), or the SDK's title and description of a predefined step.
 */
class CurrentDocumentStepsManager(
    private val identificationUserDetailsService: SessionState,
) {
    fun getFaceState(stepName: String, documentType: DocumentTypeEnum, locale: String): FaceState {
        val document = identificationUserDetailsService.availableDocumentsTypes
            .firstOrNull { it.documentTypeData.type == documentType }
        // Only a configured step carries texts. A predefined step, an unknown name or a missing
        // document leaves step null, which leads to the resource branch.
        val step = document?.combinedSteps?.firstOrNull { it.getName() == stepName } as? DocumentStep.ConfiguredStep
        // For example, locale "lt" with only "en" texts gives the English map. With neither
        // language present, the resource branch is used.
        val texts = step?.let { it.texts[locale] ?: it.texts["en"] }
        val uiState = if (texts != null) {
            // A missing title shows the step name, and a missing description shows an empty text.
            IdentificationStepTextViewModel.PlainText(texts["title"] ?: stepName, texts["description"] ?: "")
        } else {
            IdentificationStepTextViewModel.IdentificationStepTextViewModelStepIsDefined(title(stepName), description(stepName))
        }
        return FaceState(uiState, stepName)
    }

    /**
     * Any name not listed, the front step included, gets the front title.
     */
    private fun title(stepName: String): Int = when (stepName) {
        Step.BACK.jsonName -> R.string.backStepTitle
        Step.FACE.jsonName -> if (identificationUserDetailsService.isZoomLivenessEnabled()) R.string.faceLivenessStepTitle else R.string.faceStepTitle
        Step.PASSPORT_COVER.jsonName -> R.string.passportCoverStepTitle
        Step.UTILITY_BILL.jsonName -> R.string.utilityBillStepTitle
        Step.SECOND_UTILITY_BILL.jsonName -> R.string.secondUtilityBillStepTitle
        else -> R.string.frontStepTitle
    }

    private fun description(stepName: String): Int = when (stepName) {
        Step.FACE.jsonName -> R.string.faceTitle
        else -> if (identificationUserDetailsService.isSmartEngineStep(stepName)) R.string.croppedDocumentTitle else R.string.uncroppedDocumentTitle
    }
}
