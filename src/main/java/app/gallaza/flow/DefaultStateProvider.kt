/*
 * Supplies a new default FlowState each time it is invoked.
 */
package app.gallaza.flow

import state.FlowState

object DefaultStateProvider : () -> FlowState {
    override fun invoke(): FlowState = FlowState()
}
