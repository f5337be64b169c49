package app.flow

/**
 * Observes the state of the shown screen.
 */
interface ScreenStateObserver {
    fun execute()
}
