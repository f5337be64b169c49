package exit

/**
 * Set once the user has left the flow, so a second exit is ignored.
 */
sealed class ExitState {
    object Empty : ExitState()
}
