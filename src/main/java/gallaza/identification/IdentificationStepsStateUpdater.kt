package gallaza.identification

import app.session4.SessionState

/**
 * The flow whose steps' states are kept, handed over once the initial loading has set it up.
 */
class IdentificationStepsStateUpdater {
    private var flowData: SessionState? = null

    fun attach(flowData: SessionState) {
        this.flowData = flowData
    }
}
