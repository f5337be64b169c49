package app.text

/**
 * The countdown title with its number replaced by the seconds left.
 */
fun formatTimeLeftTitle(title: String, timeLeft: Char): String =
    title.replaceFirst(Regex("\\d+"), timeLeft.toString())
