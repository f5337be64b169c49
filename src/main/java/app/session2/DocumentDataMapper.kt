package app.session2

import com.gallaza.gallazaSdk.idenfycore.models.documentTypeData.DocumentDataAfterAnalyzationDTO
import documents.AdditionalStep
import documents.DocumentTypeData
import documents.FieldValue

/**
 * The analysed document as the backend returns it (document/get-v2): fields it left out read as
 * empty, so an empty front processing id means the analysis is done.
 */
object DocumentDataMapper {
    fun map(dto: DocumentDataAfterAnalyzationDTO): DocumentTypeData =
        DocumentTypeData(
            dto.documentType.orEmpty(),
            dto.nfcSupported == true,
            dto.identificationSteps.orEmpty(),
            dto.additionalSteps.orEmpty().mapValues { (_, step) ->
                AdditionalStep(step.texts.orEmpty(), step.settings.orEmpty().mapValues { (_, value) -> toFieldValue(value) })
            },
            dto.processingId.orEmpty(),
            dto.frontProcessingId.orEmpty(),
            dto.backProcessingId.orEmpty()
        )

    private fun toFieldValue(value: Any?): FieldValue = when (value) {
        is Boolean -> FieldValue.BoolType(value)
        is Number -> FieldValue.IntType(value.toInt())
        else -> FieldValue.StringType(value?.toString())
    }
}
