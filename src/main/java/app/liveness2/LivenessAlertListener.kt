/*
 * Single hook that wires up handling of loading alert events.
 */
package app.liveness2

interface LivenessAlertListener {
    fun onAlertAction()
}
