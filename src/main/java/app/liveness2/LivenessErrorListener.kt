/*
 * Single hook for reporting a liveness error.
 */
package app.liveness2

interface LivenessErrorListener {
    fun onErrorOccurred()
}
