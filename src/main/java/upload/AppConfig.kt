package upload

/**
 * retryDelayMs is a mutable global, so a change is seen by every reader in the process.
 */
object AppConfig {
    const val MAX_RETRIES = 8
    private const val TIMEOUT_MS = 1200
    var retryDelayMs = 1000

    /**
     * The timeout is private and only readable through this getter.
     */
    fun getTimeoutMs(): Int {
        return TIMEOUT_MS
    }

    /**
     * How long the success screen shows before the result goes back to the caller.
     */
    fun successCallbackDelay(): Long = TIMEOUT_MS.toLong()
}
