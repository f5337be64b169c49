/*
 * Evaluates condition strings shaped like "section.question OP value", where OP is "==" or "!="
 * and parts are joined by "||" or "&&". Answers are looked up as section → question → "value" →
 * Answer. partitionByCondition sends a question to an OR, AND or single-part filter, which reports
 * whether it should be shown or removed. evaluateSectionCondition folds a section's condition into
 * one Boolean. findQuestionsDependingOn lists the questions whose condition mentions a given
 * question. Every comparison goes through evaluateEqualCondition or evaluateNotEqualCondition,
 * where a null result means unanswered. Parsing is plain string splitting with no grouping.
 */
package app.questionnaire3

import answers.Answer
import com.gallaza.gallazaSdk.features.questionnaire.domain.models.QuestionnaireQuestion
import com.gallaza.gallazaSdk.features.questionnaire.domain.models.QuestionnaireSection

object QuestionnaireConditionEvaluator {

    /**
     * Returns null when the question is absent or has no answer, so callers can tell "unanswered"
     * from "false". A BooleanAnswer matches when its value equals neededCondition read as a boolean. A list
     * matches by membership, and text matches exactly.
     */
    private fun evaluateEqualCondition(neededCondition: String, conditionSectionName: String, conditionQuestionName: String, answers: Map<String, Map<String, Map<String, Answer?>?>?>): Boolean? {
        var isMeetingCondition: Boolean? = null

        // The section must hold the question key. A present key whose inner map is null or lacks
        // "value" still reaches the null branch below.
        if (answers[conditionSectionName]?.containsKey(conditionQuestionName) == true) {
            isMeetingCondition = when (val answer = answers[conditionSectionName]?.get(conditionQuestionName)?.get("value")) {
                is Answer.BooleanAnswer -> {
                    // toBoolean gives true only for "true" in any letter case, so a true answer
                    // checked against "== yes" compares true with false and yields false.
                    answer.value?.let { it == neededCondition.toBoolean() }
                }
                is Answer.ListAnswer -> {
                    // Membership is an exact element match on the space-stripped value, and a null
                    // list leaves the result null.
                    answer.value?.contains(neededCondition)
                }
                is Answer.TextAnswer -> {
                    // Unlike the boolean and list cases, a text answer whose value is null yields
                    // false here, not null.
                    answer.value == neededCondition
                }
                null -> {
                    null
                }
            }
        }

        return isMeetingCondition
    }

    /**
     * Mirrors evaluateEqualCondition with each match negated. Here a null answer value of any kind
     * yields null, so an empty text answer counts as unanswered, while the equality check calls it
     * false.
     */
    private fun evaluateNotEqualCondition(neededCondition: String, conditionSectionName: String, conditionQuestionName: String, answers: Map<String, Map<String, Map<String, Answer?>?>?>): Boolean? {
        var isMeetingCondition: Boolean? = null

        if (answers[conditionSectionName]?.containsKey(conditionQuestionName) == true) {
            isMeetingCondition = when (val answer = answers[conditionSectionName]?.get(conditionQuestionName)?.get("value")) {
                is Answer.BooleanAnswer -> {
                    val answerVal = answer.value
                    if (answerVal != null) answerVal != neededCondition.toBoolean() else null
                }
                is Answer.ListAnswer -> {
                    // The negation runs only when contains produced a value, which keeps null for
                    // a missing list.
                    answer.value?.contains(neededCondition)?.let { !it }
                }
                is Answer.TextAnswer -> {
                    if (answer.value != null) answer.value != neededCondition else null
                }
                null -> {
                    null
                }
            }
        }

        return isMeetingCondition
    }

    /**
     * Puts the question in the first list only when every "&&" part is true. Otherwise it goes in
     * the second list once per false part. Unanswered parts count toward neither, so with one part
     * true and one unanswered, both lists come back empty.
     */
    private fun filterByAndCondition(
        conditionString: String?,
        questionWithCondition: QuestionnaireQuestion?,
        answers: Map<String, Map<String, Map<String, Answer?>?>?>
    ): Pair<MutableList<QuestionnaireQuestion>, MutableList<QuestionnaireQuestion>> {
        val listToReturn = mutableListOf<QuestionnaireQuestion>()
        val listToRemove = mutableListOf<QuestionnaireQuestion>()

        // A null question returns two empty lists before the condition is read.
        if (questionWithCondition == null) {
            return Pair(listToReturn, listToRemove)
        }

        var isConditionMet: Boolean?

        conditionString?.split("&&")?.forEach { subCondition ->
            // Check which operation is used
            if (subCondition.contains("==")) {
                // Split subCondition into compareToValue and inputValue
                val subConditionParts = subCondition.split("==")

                // The left side must contain a dot, or split(".")[1] throws
                // IndexOutOfBoundsException. Only the first two dot-separated segments are used,
                // and stripping spaces lets "s . q" parse as "s.q".
                val conditionSectionName = subConditionParts[0].removeSpaces().split(".").first()
                val conditionQuestionName = subConditionParts[0].removeSpaces().split(".")[1]
                // The value is stripped of spaces too, so "New York" is compared as "NewYork", and
                // a text answer that holds a space can never equal it.
                isConditionMet = evaluateEqualCondition(subConditionParts[1].removeSpaces(), conditionSectionName, conditionQuestionName, answers)
                if (isConditionMet == true) {
                    listToReturn.add(questionWithCondition)
                } else if (isConditionMet == false) {
                    listToRemove.add(questionWithCondition)
                }
            }
            // A part with neither "==" nor "!=" adds to neither list, which keeps the true count
            // below the part count and so blocks the first list.
            if (subCondition.contains("!=")) {
                // Split subCondition into compareToValue and inputValue
                val subConditionParts = subCondition.split("!=")

                val firstConditionPartValues = subConditionParts[0].removeSpaces()
                val conditionSectionName = firstConditionPartValues.split(".").first()
                val conditionQuestionName = firstConditionPartValues.split(".")[1]
                val neededCondition = subConditionParts[1].removeSpaces()

                isConditionMet = evaluateNotEqualCondition(neededCondition, conditionSectionName, conditionQuestionName, answers)
                if (isConditionMet == true) {
                    listToReturn.add(questionWithCondition)
                } else if (isConditionMet == false) {
                    listToRemove.add(questionWithCondition)
                }
            }
        }

        // The split count of the same string is the number of parts: for "a.b == x && c.d == y"
        // both must be true, giving 2 == 2.
        return if (listToReturn.size == conditionString?.split("&&")?.size) {
            Pair(listToReturn, mutableListOf())
        } else {
            Pair(mutableListOf(), listToRemove)
        }
    }

    /**
     * Unlike the AND filter, each part is reported on its own. The question is added to the first
     * list once per true part and to the second once per false part, so both lists can hold it,
     * with repeats. For "s.a == x || s.b == y" with only a matching and b answered otherwise, the
     * result is ([q], [q]).
     */
    private fun filterByOrCondition(
        conditionString: String?,
        questionWithCondition: QuestionnaireQuestion?,
        answers: Map<String, Map<String, Map<String, Answer?>?>?>
    ): Pair<MutableList<QuestionnaireQuestion>, MutableList<QuestionnaireQuestion>> {
        val listToReturn = mutableListOf<QuestionnaireQuestion>()
        val listToRemove = mutableListOf<QuestionnaireQuestion>()
        var isConditionMet: Boolean?

        if (questionWithCondition == null) {
            return Pair(listToReturn, listToRemove)
        }

        // A null condition string skips the loop and returns two empty lists.
        conditionString?.split("||")?.forEach { subCondition ->
            // Check which operation is used
            if (subCondition.contains("==")) {
                // Split subCondition into compareToValue and inputValue
                val subConditionParts = subCondition.split("==")

                val firstConditionPartValues = subConditionParts[0].removeSpaces()
                val conditionSectionName = firstConditionPartValues.split(".").first()
                val conditionQuestionName = firstConditionPartValues.split(".")[1]
                val neededCondition = subConditionParts[1].removeSpaces()

                isConditionMet = evaluateEqualCondition(neededCondition, conditionSectionName, conditionQuestionName, answers)
                if (isConditionMet == true) {
                    listToReturn.add(questionWithCondition)
                } else if (isConditionMet == false) {
                    listToRemove.add(questionWithCondition)
                }
            }
            // This parsing repeats the equality branch, and the same split-and-strip steps appear
            // in every filter and in evaluateSectionCondition, so a change to the condition syntax
            // has to be made in each copy.
            if (subCondition.contains("!=")) {
                // Split subCondition into compareToValue and inputValue
                val subConditionParts = subCondition.split("!=")
                val conditionSectionName = subConditionParts[0].removeSpaces().split(".").first()
                val conditionQuestionName = subConditionParts[0].removeSpaces().split(".")[1]
                val neededCondition = subConditionParts[1].removeSpaces()

                isConditionMet = evaluateNotEqualCondition(neededCondition, conditionSectionName, conditionQuestionName, answers)
                if (isConditionMet == true) {
                    listToReturn.add(questionWithCondition)
                } else if (isConditionMet == false) {
                    listToRemove.add(questionWithCondition)
                }
            }
        }

        return Pair(listToReturn, listToRemove)
    }

    /**
     * Handles conditions with no "||" or "&&". A null question, a null condition, or a condition
     * with neither operator yields two empty lists.
     */
    private fun filterBySingleCondition(
        condition: String?,
        questionWithCondition: QuestionnaireQuestion?,
        answers: Map<String, Map<String, Map<String, Answer?>?>?>
    ): Pair<MutableList<QuestionnaireQuestion>, MutableList<QuestionnaireQuestion>> {
        val listToReturn = mutableListOf<QuestionnaireQuestion>()
        val listToRemove = mutableListOf<QuestionnaireQuestion>()
        var isConditionMet: Boolean?

        if (questionWithCondition == null || condition == null) {
            return Pair(listToReturn, listToRemove)
        }

        if (condition.contains("==")) {
            val subConditionParts = condition.split("==")

            val firstConditionPartValues = subConditionParts[0].removeSpaces()
            val conditionSectionName = firstConditionPartValues.split(".").first()
            val conditionQuestionName = firstConditionPartValues.split(".")[1]
            val neededCondition = subConditionParts[1].removeSpaces()

            isConditionMet = evaluateEqualCondition(neededCondition, conditionSectionName, conditionQuestionName, answers)
            if (isConditionMet == true) {
                listToReturn.add(questionWithCondition)
            } else if (isConditionMet == false) {
                listToRemove.add(questionWithCondition)
            }
        }

        // Checked with its own if after "=="; a condition shaped as documented matches only one of
        // the two branches.
        if (condition.contains("!=")) {
            val subConditionParts = condition.split("!=")

            val firstConditionPartValues = subConditionParts[0].removeSpaces()
            val conditionSectionName = firstConditionPartValues.split(".").first()
            val conditionQuestionName = firstConditionPartValues.split(".")[1]
            val neededCondition = subConditionParts[1].removeSpaces()

            isConditionMet = evaluateNotEqualCondition(neededCondition, conditionSectionName, conditionQuestionName, answers)
            if (isConditionMet == true) {
                listToReturn.add(questionWithCondition)
            } else if (isConditionMet == false) {
                listToRemove.add(questionWithCondition)
            }
        }

        return Pair(listToReturn, listToRemove)
    }

    /**
     * Matches by substring on "section.question " with a trailing space, so the condition needs a
     * space before the operator: "s.q == x" matches but "s.q==x" does not. Because this is a
     * substring test, "s.q " is also found inside "xs.q ".
     */
    fun findQuestionsDependingOn(
        questions: List<QuestionnaireQuestion>?,
        sectionName: String?,
        questionName: String?
    ): List<QuestionnaireQuestion>? {
        val conditionString = "$sectionName.$questionName "

        if (questions != null && questions.any { it.condition?.contains(conditionString) == true }) {
            val listToReturn = mutableListOf<QuestionnaireQuestion>()

            questions.forEach {
                if (it.condition?.contains(conditionString) == true) {
                    listToReturn.add(it)
                }
            }

            return listToReturn
        }

        // Returns null, not an empty list, when no question matches and when the question list is
        // null.
        return null
    }

    /**
     * Dispatches on the first operator found, and "||" wins over "&&". In "a.b == x && c.d == y ||
     * e.f == z" the first part's value parses as "x&&c.d". A null question reaches the single-part
     * filter with a null condition and gets two empty lists.
     */
    fun partitionByCondition(
        questionWithCondition: QuestionnaireQuestion?,
        answers: Map<String, Map<String, Map<String, Answer?>?>?>
    ): Pair<List<QuestionnaireQuestion>, List<QuestionnaireQuestion>> {
        val listToReturn = mutableListOf<QuestionnaireQuestion>()
        val listToRemove = mutableListOf<QuestionnaireQuestion>()
        val condition: String? = questionWithCondition?.condition

        if (condition != null && condition.contains("||")) {
            val (toReturnFilteredByOr, toRemoveFilteredByOr) = filterByOrCondition(condition, questionWithCondition, answers)
            listToReturn.addAll(toReturnFilteredByOr)
            listToRemove.addAll(toRemoveFilteredByOr)
        } else if (condition != null && condition.contains("&&")) {
            val (toReturnFilteredByAnd, toRemoveFilteredByAnd) = filterByAndCondition(condition, questionWithCondition, answers)
            listToReturn.addAll(toReturnFilteredByAnd)
            listToRemove.addAll(toRemoveFilteredByAnd)
        } else {
            val (toReturnFilteredBySingleCondition, toRemoveFilteredBySingleCondition) = filterBySingleCondition(condition, questionWithCondition, answers)
            listToReturn.addAll(toReturnFilteredBySingleCondition)
            listToRemove.addAll(toRemoveFilteredBySingleCondition)
        }

        return Pair(listToReturn.toMutableList().toList(), listToRemove.toMutableList().toList())
    }

    /**
     * Unlike partitionByCondition, an unanswered part counts as false here, because each result is
     * compared with == true. Null comes back only for a null section, a null condition, or a
     * condition with no "==" or "!=" anywhere.
     */
    fun evaluateSectionCondition(section: QuestionnaireSection?, answers: Map<String, Map<String, Map<String, Answer?>?>?>): Boolean? {
        val condition: String? = section?.condition
        var isConditionMet: Boolean? = null

        if (condition != null && condition.contains("||")) {
            val subConditionParts = condition.split("||")

            subConditionParts.forEach { subCondition ->

                // Check which operation is used in sub-condition
                if (subCondition.contains("==")) {
                    val subConditionValues = subCondition.split("==")
                    val conditionSectionName = subConditionValues[0].removeSpaces().split(".").first()
                    val conditionQuestionName = subConditionValues[0].removeSpaces().split(".")[1]

                    // If previous condition in group was not met or it is the first condition in group - evaluate next condition
                    if (isConditionMet != true) {
                        // Once a part is true, later parts are still split but not evaluated, so
                        // the result stays true: parts false, true, false give true. A malformed
                        // later part still throws.
                        val currentConditionResult = evaluateEqualCondition(subConditionValues[1].removeSpaces(), conditionSectionName, conditionQuestionName, answers) == true
                        isConditionMet = currentConditionResult
                    }
                }

                // Check which operation is used in sub-condition
                if (subCondition.contains("!=")) {
                    val subConditionValues = subCondition.split("!=")
                    val conditionSectionName = subConditionValues[0].removeSpaces().split(".").first()
                    val conditionQuestionName = subConditionValues[0].removeSpaces().split(".")[1]

                    // If previous condition in group was not met or it is the first condition in group - evaluate next condition
                    if (isConditionMet != true) {
                        val currentConditionResult = evaluateNotEqualCondition(subConditionValues[1].removeSpaces(), conditionSectionName, conditionQuestionName, answers) == true
                        isConditionMet = currentConditionResult
                    }
                }
            }
        } else if (condition != null && condition.contains("&&")) {
            // For "s.a == yes && s.b != no" with a answered "yes" and b unanswered, the counter
            // ends at 1 of 2, so the result is false.
            var metConditionsCounter = 0
            val subConditionParts = condition.split("&&")

            subConditionParts.forEach { subCondition ->
                // Check which operation is used in sub-condition
                if (subCondition.contains("==")) {
                    val subConditionValues = subCondition.split("==")
                    val conditionSectionName = subConditionValues[0].removeSpaces().split(".").first()
                    val conditionQuestionName = subConditionValues[0].removeSpaces().split(".")[1]

                    if ((evaluateEqualCondition(subConditionValues[1].removeSpaces(), conditionSectionName, conditionQuestionName, answers)) == true) {
                        metConditionsCounter++
                    }
                }

                // Check which operation is used in sub-condition
                if (subCondition.contains("!=")) {
                    val subConditionValues = subCondition.split("!=")
                    val conditionSectionName = subConditionValues[0].removeSpaces().split(".").first()
                    val conditionQuestionName = subConditionValues[0].removeSpaces().split(".")[1]

                    if ((evaluateNotEqualCondition(subConditionValues[1].removeSpaces(), conditionSectionName, conditionQuestionName, answers)) == true) {
                        metConditionsCounter++
                    }
                }
            }

            // Return true only if all conditions are met
            isConditionMet = metConditionsCounter == subConditionParts.size
        } else {
            // There is only one condition in condition group

            // Check which operation is used
            if (condition != null && condition.contains("==")) {
                val subConditionParts = condition.split("==")
                val conditionSectionName = subConditionParts[0].removeSpaces().split(".").first()
                val conditionQuestionName = subConditionParts[0].removeSpaces().split(".")[1]
                isConditionMet = evaluateEqualCondition(subConditionParts[1].removeSpaces(), conditionSectionName, conditionQuestionName, answers) == true
            }
            if (condition != null && condition.contains("!=")) {
                val subConditionParts = condition.split("!=")
                val conditionSectionName = subConditionParts[0].removeSpaces().split(".").first()
                val conditionQuestionName = subConditionParts[0].removeSpaces().split(".")[1]

                // Unanswered still means false: "s.a != x" with s.a unanswered gives false, not
                // true.
                isConditionMet = evaluateNotEqualCondition(subConditionParts[1].removeSpaces(), conditionSectionName, conditionQuestionName, answers) == true
            }
        }

        // Null here means no usable condition was found, which is distinct from false.
        return isConditionMet
    }
}
