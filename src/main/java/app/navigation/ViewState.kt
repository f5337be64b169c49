package app.navigation

/**
 * The identification session as the host follows it: loading, failed, or to be started over from
 * its first screen.
 */
sealed class ViewState {
    object Loading : ViewState()
    object Failed : ViewState()
    object Restart : ViewState()
}
