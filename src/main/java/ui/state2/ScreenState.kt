package ui.state2

/**
 * Stateless singletons with no data, so match them with is or ==.
 */
sealed class ScreenState {
    object EmptyState : ScreenState()
    object LoadingState : ScreenState()
    object SuccessState : ScreenState()
    object ErrorState : ScreenState()
    object IdleState : ScreenState()
}
