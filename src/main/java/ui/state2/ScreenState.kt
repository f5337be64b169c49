package ui.state2

/**
 * The state of the camera permission after a request. Stateless singletons with no data, so match
 * them with is or ==.
 */
sealed class ScreenState {
    object Granted : ScreenState()
    object RequestAgain : ScreenState()
    object Denied : ScreenState()
    object DeniedPermanently : ScreenState()
    object ShowRationale : ScreenState()
}
