/*
 * Turns the backend's document-type DTOs into DocumentTypeResponse objects. Each DTO whose type
 * string matches a DocumentTypeEnum name gets a localized name, a merged step list and a
 * true-only-if-true NFC flag. mapSteps starts the list with the plain step names and then inserts
 * each additional step, with its settings converted by toFieldValue.
 */
package documents.mapping

import android.content.Context
import com.gallaza.gallazaSdk.idenfycore.models.documentTypeData.AdditionalStepDTO
import com.gallaza.gallazaSdk.idenfycore.models.documentTypeData.DocumentTypeDTO
import com.gallaza.gallazaSdk.idenfycore.models.documentTypeData.DocumentTypeEnum
import documents.AdditionalStep
import documents.DocumentStep
import documents.DocumentTypeData2
import documents.DocumentTypeResponse
import documents.FieldValue
import documenttypes.DocumentNameFormatter

/**
 * Reads the backend's document types. A type the SDK doesn't know is dropped. Additional steps
 * are placed at their "position" when every one has it, else after the regular steps.
 */
object DocumentTypeMapper {
    /**
     * Matching is exact and case-sensitive against the enum names, so "passport" is dropped rather
     * than read as PASSPORT. The surviving entries keep their input order.
     */
    fun mapToResponse(documentTypes: List<DocumentTypeDTO>, context: Context): List<DocumentTypeResponse> =
        documentTypes.mapNotNull { dto ->
            val type = DocumentTypeEnum.values().firstOrNull { it.name == dto.type } ?: return@mapNotNull null
            DocumentTypeResponse(
                DocumentTypeData2(type, DocumentNameFormatter.format(type, context)),
                mapSteps(dto.steps.orEmpty(), dto.additionalSteps.orEmpty()),
                dto.nfcSupported == true,
            )
        }

    private fun mapSteps(steps: List<String>, additionalSteps: Map<String, AdditionalStepDTO>): List<DocumentStep> {
        val result: MutableList<DocumentStep> = steps.mapTo(mutableListOf()) { DocumentStep.SimpleStep(it) }
        val additional = additionalSteps.mapValues { (_, dto) ->
            AdditionalStep(dto.texts.orEmpty(), dto.settings.orEmpty().mapValues { (_, value) -> toFieldValue(value) })
        }
        // If this is false, every sort key below is Int.MAX_VALUE, so the stable sort keeps the
        // map's order and every additional step is appended.
        val positioned = DocumentStep.hasAllPositions(additional)
        additional.entries
            .sortedBy { if (positioned) DocumentStep.getPosition(it.value.settings) ?: Int.MAX_VALUE else Int.MAX_VALUE }
            .forEach { (name, step) ->
                val configured = DocumentStep.ConfiguredStep(name, step.texts, step.settings)
                val position = if (positioned) DocumentStep.getPosition(step.settings) else null
                // Steps are inserted in ascending position order into the growing list, so each
                // position counts the steps already inserted. For example, with simple steps [A,
                // B] and positions 0 and 5, the first step goes to index 0 and the list becomes
                // three long. Position 5 is then outside 0..3, so that step is appended.
                if (position != null && position in 0..result.size) result.add(position, configured) else result.add(configured)
            }
        return result
    }

    /**
     * Numbers are truncated to Int, so 2.7 becomes 2. Null becomes a StringType holding null.
     */
    private fun toFieldValue(value: Any?): FieldValue = when (value) {
        is Boolean -> FieldValue.BoolType(value)
        is Number -> FieldValue.IntType(value.toInt())
        else -> FieldValue.StringType(value?.toString())
    }
}
