package display

/**
 * The document analysis as the screens show it: loading, processing, finished.
 */
sealed class ViewState {
    object Loading : ViewState()
    object Processing : ViewState()
    object Finished : ViewState()
}
