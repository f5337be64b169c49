package session

/**
 * When the flow's steps started: taken as the flow is set up from the initial loading data.
 */
class StepTimingUseCase {
    val startTime: Long = System.currentTimeMillis()
}
