/*
 * One-method action contract; DocumentSelectionNavigator implements it.
 */
package app.flow

interface RestartStep {
    fun execute()
}
