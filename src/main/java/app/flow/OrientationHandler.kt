package app.flow

/**
 * The host screen's orientation.
 */
interface OrientationHandler {
    fun execute()
}
