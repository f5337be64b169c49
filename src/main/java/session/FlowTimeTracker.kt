package session

/**
 * When the flow started: taken as the main view model is created.
 */
class FlowTimeTracker {
    val startTime: Long = System.currentTimeMillis()
}
