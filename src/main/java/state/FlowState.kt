package state

/**
 * Where the user is in the parts of the flow that come before the capture.
 */
class FlowState {
    var isQuestionnaireCompleted: Boolean = false
}
