package answers

/**
 * A questionnaire answer, stored under "value" in each question's map (answers are keyed by
 * section, then question). Text-like rows, select, radio, colour, country, date/time and file
 * rows give a TextAnswer; list and multi-select a ListAnswer; the checkbox a BooleanAnswer.
 */
sealed class Answer {
    data class TextAnswer(val value: String?) : Answer()

    data class ListAnswer(val value: List<String?>?) : Answer()

    data class BooleanAnswer(val value: Boolean?) : Answer()
}
