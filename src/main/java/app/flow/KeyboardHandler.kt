package app.flow

/**
 * The soft keyboard of the host screen.
 */
interface KeyboardHandler {
    fun execute()
}
