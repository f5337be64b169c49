package app.settings

/**
 * How long the document angle check waits for one pose before it reports a model timeout.
 */
object TimeoutSettings {
    /** Five poses at this pace fill the angle check's 40 s session timeout. */
    private var timeoutMillis = 8000L

    @JvmStatic
    fun setTimeoutMillis(millis: Long) {
        timeoutMillis = millis
    }

    @JvmStatic
    fun getTimeoutMillis(): Long = timeoutMillis
}
