/*
 * Flattens a questionnaire of step id, then question id, then field name to Answer into plain
 * values. Only each question's "value" field is kept.
 */
package questionnaire3

import answers.Answer

object QuestionnaireMapper {
    /**
     * For example, {"s1": {"q1": {"value": TextAnswer("hi")}}} becomes {"s1": {"q1": {"value":
     * "hi"}}}.
     */
    fun toValueMap(questionnaire: Map<String, Map<String, Map<String, Answer?>?>?>): Map<String, Map<String, Any?>> {
        val map = mutableMapOf<String, Map<String, Any?>>()
        // Every step key gets an entry, so a null step map still yields an empty map for that
        // step.
        questionnaire.keys.forEach { stepId ->
            val step = mutableMapOf<String, Any?>()
            questionnaire[stepId]?.keys?.forEach { questionId ->
                val question = mutableMapOf<String, Any?>()
                // A null question map, a missing "value" key and a null answer all land in the
                // null branch. An answer matching none of the branches leaves its question out of
                // the step.
                when (val answer = questionnaire[stepId]?.get(questionId)?.get("value")) {
                    is Answer.BooleanAnswer -> {
                        question["value"] = answer.value
                        step[questionId] = question
                    }

                    is Answer.ListAnswer -> {
                        question["value"] = answer.value
                        step[questionId] = question
                    }

                    is Answer.TextAnswer -> {
                        question["value"] = answer.value
                        step[questionId] = question
                    }

                    // A null here records the question id with a null entry instead of dropping
                    // it.
                    null -> {
                        step[questionId] = null
                    }
                }
            }
            map[stepId] = step
        }
        return map
    }
}
