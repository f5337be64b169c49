package app.flow

/**
 * Single status-driven action, carried out through execute.
 */
interface StatusStep {
    fun execute()
}
