package app.text

import android.content.Context
import app.ids.R
import com.gallaza.gallazaSdk.idenfycore.models.documentTypeData.Step

/**
 * The instruction line shown under the instruction video, for the part of the video being played:
 * each part lasts 4 s (the face video has 2 parts, the NFC-optional document video 3, the
 * document video 4).
 */
object InstructionTextFormatter {
    private val face = intArrayOf(R.string.capture_instruction_face_1, R.string.capture_instruction_face_2)
    private val nfcOptional = intArrayOf(
        R.string.capture_instruction_document_1, R.string.capture_instruction_nfc_2, R.string.capture_instruction_nfc_3
    )
    private val document = intArrayOf(
        R.string.capture_instruction_document_1, R.string.capture_instruction_document_2,
        R.string.capture_instruction_document_3, R.string.capture_instruction_document_4
    )

    fun format(context: Context, stepName: String?, elapsedSeconds: Int, isNfcOptionalStep: Boolean): String {
        val parts = when {
            stepName == Step.FACE.jsonName -> face
            isNfcOptionalStep -> nfcOptional
            else -> document
        }
        val part = ((elapsedSeconds / 4) % parts.size + parts.size) % parts.size
        return context.getString(parts[part])
    }
}
