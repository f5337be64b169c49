/*
 * A single entry point that starts observing the identification flow's state.
 */
package flow

interface FlowObserver {
    fun observe()
}
