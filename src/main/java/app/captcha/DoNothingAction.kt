package app.captcha

/**
 * A no-op callback.
 */
internal object DoNothingAction : () -> Unit {
    /**
     * Passed as doneCallback in the REGULAR flow, so completion runs nothing.
     */
    override fun invoke() = Unit
}
