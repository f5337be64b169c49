package app.session

/**
 * Opens the flow on its splash screen, which loads the partner's data.
 */
interface SplashHandler {
    fun execute()
}
