package session

/**
 * When the wait for the identification's results is counted from: taken as the flow is set up.
 */
class ResultsTimingUseCase {
    val startTime: Long = System.currentTimeMillis()
}
