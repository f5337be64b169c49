package app.ui

/**
 * The face authentication onboarding's title and description: ready texts, string resources, or
 * nothing yet. Loading carries the title and loading animation shown while the screen waits.
 */
abstract class FaceAuthUiState {
    object Idle : FaceAuthUiState()

    data class Loading(val title: String, val customLoadingResId: Int) : FaceAuthUiState()

    data class Text(val title: CharSequence, val description: String) : FaceAuthUiState()

    data class Resource(val title: Int, val description: Int) : FaceAuthUiState()
}
