package app.documentstate

import androidx.annotation.StringRes

/**
 * The title of a camera screen: a string resource, a text, or a title with a subtitle that takes
 * the instruction line.
 */
sealed class FaceAuthUiState {
    data class ResourceTitle(@StringRes val resTitle: Int) : FaceAuthUiState()

    data class TextTitle(val text: String) : FaceAuthUiState()

    data class TitleAndSubtitle(val title: String, val subtitle: String) : FaceAuthUiState()
}
