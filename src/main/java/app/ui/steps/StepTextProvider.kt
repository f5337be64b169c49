package app.ui.steps

import android.content.Context
import app.ids.R
import com.gallaza.gallazaSdk.idenfycore.models.documentTypeData.Step

/**
 * The onboarding texts of the face steps: the instruction list, and the countdown line shown while
 * the instruction video plays. A face step taken with the liveness check uses the liveness texts.
 */
object StepTextProvider {
    fun stepInstructions(context: Context, stepName: String, isLiveness: Boolean, isNfcOptional: Boolean): List<String> =
        context.resources.getStringArray(
            if (isLivenessStep(stepName, isLiveness)) R.array.liveness_step_instructions else R.array.face_step_instructions
        ).toList()

    fun stepTitle(context: Context, stepName: String, seconds: Int, isNfcOptional: Boolean): String =
        context.getString(
            if (isLivenessStep(stepName, false)) R.string.liveness_step_timer else R.string.face_step_timer,
            seconds
        )

    private fun isLivenessStep(stepName: String, isLiveness: Boolean) =
        isLiveness || stepName == Step.LIVENESS.jsonName
}
