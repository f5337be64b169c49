package analysis

import com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult.ErrorMessage

/**
 * The analysis verdict on an uploaded photo when it failed (glare, blur, ...): the message, whether
 * the user may continue anyway, and whether the photo itself is already stored, so continuing
 * skips only its analysis.
 */
sealed class PhotoResultState {
    class Failed(
        val errorMessage: ErrorMessage?,
        val canContinue: Boolean?,
        val canSkip: Boolean?,
    ) : PhotoResultState()
}
