package timer

/**
 * Puts the seconds left into a button title that already carries a number, e.g. "Continue (12)"
 * with "9" gives "Continue (9)".
 */
object TimerTextFormatter {
    fun format(title: String, timeLeft: String): String = title.replace(Regex("[0-9]+"), timeLeft)
}
