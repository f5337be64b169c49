/*
 * Single-method contract for saving the flow's state.
 */
package app.flow

interface StateSaver {
    fun saveState()
}
