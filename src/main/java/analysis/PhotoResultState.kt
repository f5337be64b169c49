package analysis

import com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult.ErrorMessage

/**
 * The analysis verdict on an uploaded photo: failed with a message, and whether the user may
 * continue anyway and whether the analysis may be skipped.
 */
sealed class PhotoResultState {
    data class Failed(
        val errorMessage: ErrorMessage?,
        val canContinue: Boolean?,
        val canSkip: Boolean?,
    ) : PhotoResultState()
}
