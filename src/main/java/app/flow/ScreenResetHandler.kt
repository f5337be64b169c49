package app.flow

/**
 * Puts the host's screens back to their start.
 */
interface ScreenResetHandler {
    fun reset()
}
