/*
 * Single hook for stopping the liveness flow.
 */
package app.liveness2

interface LivenessStopHandler {
    fun onStopRequested()
}
