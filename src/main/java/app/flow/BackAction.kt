/*
 * Single-method contract for reacting to a back press in the flow.
 */
package app.flow

interface BackAction {
    fun handleBack()
}
