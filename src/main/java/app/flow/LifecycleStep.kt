package app.flow

/**
 * Single lifecycle setup action, carried out through execute.
 */
interface LifecycleStep {
    fun execute()
}
