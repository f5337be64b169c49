package mappers

import com.gallaza.gallazaSdk.idenfycore.models.documentTypeData.Step
import documents.DocumentStep
import documents.DocumentTypeResponse
import documents.IdentificationFlow
import uploadsteps.UploadStepsFactory

/**
 * Turns the accepted document types into the flows the user goes through. When the partner asks
 * for the chip to be read (required or optional), a type whose chip can be read gets an NFC step
 * after its document photos.
 */
object IdentificationFlowMapper {
    fun mapToIdentificationFlow(
        documentTypes: List<DocumentTypeResponse>,
        isNfcRequired: Boolean,
        isNfcOptionalEnabled: Boolean,
    ): List<IdentificationFlow> = documentTypes.map { documentType ->
        val steps = documentType.steps.toMutableList()
        val readsChip = (isNfcRequired || isNfcOptionalEnabled) && documentType.nfcSupported
        if (readsChip && steps.none { it.getName() == Step.NFC.jsonName }) {
            val face = steps.indexOfFirst { it.getName() == Step.FACE.jsonName }
            val nfcStep = DocumentStep.SimpleStep(Step.NFC.jsonName)
            if (face >= 0) steps.add(face, nfcStep) else steps.add(nfcStep)
        }
        IdentificationFlow(documentType.documentTypeData, steps, steps, UploadStepsFactory.create(steps))
    }
}
