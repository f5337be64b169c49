package app.flow

/**
 * The network state as the flow sees it.
 */
interface NetworkStateHandler {
    fun execute()
}
