package app.flow

/**
 * Retries of the flow's failed steps.
 */
interface RetryHandler {
    fun execute()
}
