package instructions

import android.content.Context
import com.gallaza.gallazaSdk.R
import com.gallaza.gallazaSdk.idenfycore.models.documentTypeData.Step

/**
 * The instruction lines shown with a step's instruction video, and the line that belongs to the
 * current second of that looping video (the lines share its length evenly).
 */
object InstructionTextProvider {
    fun instructionsFor(context: Context, stepName: String?, zoom: Boolean, isNfcOptional: Boolean): List<String> =
        context.resources.getStringArray(
            when {
                stepName == Step.LIVENESS.jsonName || (stepName == Step.FACE.jsonName && zoom) -> R.array.gallaza_liveness_instructions
                stepName == Step.FACE.jsonName -> R.array.gallaza_face_instructions
                isNfcOptional -> R.array.gallaza_nfc_document_instructions
                else -> R.array.gallaza_document_instructions
            }
        ).toList()

    fun timerTextFor(context: Context, stepName: String?, seconds: Int, isNfcOptional: Boolean): String {
        val lines = instructionsFor(context, stepName, false, isNfcOptional)
        // Video lengths in seconds, rounded up: liveness 6.5, face 8, NFC document 12, document 16.
        val videoSeconds = when {
            stepName == Step.LIVENESS.jsonName -> 7
            stepName == Step.FACE.jsonName -> 8
            isNfcOptional -> 12
            else -> 16
        }
        val index = (seconds % videoSeconds) * lines.size / videoSeconds
        return lines[index]
    }
}
