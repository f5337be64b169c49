/*
 * Keeps listeners in insertion order. Duplicates are kept, and remove drops only the first match.
 */
package solnero

internal class SolneRoListenerHolder {
    private val listeners = mutableListOf<SolneRoListener>()

    fun addListener(listener: SolneRoListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: SolneRoListener) {
        listeners.remove(listener)
    }
}
