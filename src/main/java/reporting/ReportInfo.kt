package reporting

/**
 * The SDK's recent events (the newest 50), sent with an error report so the backend sees what led
 * to the error.
 */
class ReportInfo private constructor() {
    private val events = ArrayDeque<Pair<String, String>>()

    @Synchronized
    fun add(event: String, message: String) {
        if (events.size == MAX_EVENTS) events.removeFirst()
        events.addLast(event to message)
    }

    /** Drops the events, so a new session's report holds only its own. */
    @Synchronized
    fun reset() = events.clear()

    @Synchronized
    fun getReportPayload(): Map<String, String> =
        events.withIndex().associate { (index, entry) -> "$index ${entry.first}" to entry.second }

    companion object {
        private const val MAX_EVENTS = 50
        private val instance = ReportInfo()

        @JvmStatic
        fun getInstance(): ReportInfo = instance
    }
}
