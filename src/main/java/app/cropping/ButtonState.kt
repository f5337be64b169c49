package app.cropping

/**
 * The state of a capture or result screen's buttons: the first state enables them, the second
 * disables them, and the third keeps only retake available.
 */
sealed class ButtonState(
    val retakeEnabled: Boolean,
    val nextEnabled: Boolean,
) {
    /** Whether the capture button is enabled. */
    val isEnabled: Boolean get() = nextEnabled

    class ScreenStateFirst : ButtonState(retakeEnabled = true, nextEnabled = true)

    class ScreenStateSecond : ButtonState(retakeEnabled = false, nextEnabled = false)

    class ScreenStateThird : ButtonState(retakeEnabled = true, nextEnabled = false)

    override fun toString(): String = "${javaClass.simpleName}(retake=$retakeEnabled, next=$nextEnabled)"
}
