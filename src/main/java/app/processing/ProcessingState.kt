package app.processing

/**
 * Shared state holding a counter, an enabled flag and the current frontProcessingId.
 */
interface ProcessingState {
    fun incrementCounter()
    fun matchesFrontProcessingId(frontProcessingId: String): Boolean
    /**
     * Checking the limit does not reset the counter; callers must call resetCounter.
     */
    fun isCounterAtLimit(): Boolean
    fun resetCounter()
    fun isEnabled(): Boolean
    fun setEnabled(enabled: Boolean)
    fun setFrontProcessingId(frontProcessingId: String)
}
