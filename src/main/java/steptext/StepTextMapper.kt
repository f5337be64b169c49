package steptext

import androidx.annotation.StringRes
import app.ids.R
import com.gallaza.gallazaSdk.idenfycore.models.documentTypeData.Step

/**
 * The message shown when the photo of a step is not usable.
 */
object StepTextMapper {
    @StringRes
    fun map(stepName: String?): Int = when (stepName) {
        Step.FRONT.jsonName -> R.string.gallaza_photo_error_front
        Step.BACK.jsonName -> R.string.gallaza_photo_error_back
        Step.PASSPORT_COVER.jsonName -> R.string.gallaza_photo_error_passport_cover
        else -> R.string.gallaza_photo_error_document
    }
}
