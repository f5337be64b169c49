/*
 * Checks the questionnaire's visibility rules without any UI. Section conditions go straight to
 * QuestionnaireConditionEvaluator. Question visibility, section navigation and counting go through
 * a QuestionnaireViewModel, after start() has loaded a model. Answers are built as section key →
 * question key → a map holding the answer under "value", which is the shape both the evaluator and
 * the view model read. The view-model tests call start() again whenever they switch to another
 * model.
 */
package com.gallaza.gallazaSdk.forms

import answers.Answer
import app.questionnaire3.QuestionnaireConditionEvaluator
import com.gallaza.gallazaSdk.features.questionnaire.domain.models.QuestionTypeEnum
import com.gallaza.gallazaSdk.features.questionnaire.domain.models.QuestionnaireModel
import com.gallaza.gallazaSdk.features.questionnaire.domain.models.QuestionnaireQuestion
import com.gallaza.gallazaSdk.features.questionnaire.domain.models.QuestionnaireSection
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import questionnaire.QuestionnaireViewModel

/** The questionnaire's conditions: which sections and questions are shown for the answers given. */
class QuestionnaireRulesTest {
    /**
     * Condition and type have defaults, so most questions here need only a key; a question left
     * without a condition, as "agree" below, shows for any answers.
     */
    private fun q(key: String, condition: String? = null, type: QuestionTypeEnum = QuestionTypeEnum.TEXT) =
        QuestionnaireQuestion(key = key, type = type, condition = condition)

    /**
     * Questions come as varargs after the condition, so a conditional section still lists them
     * positionally, as section("s2", "s1.kind == company", q("vat")).
     */
    private fun section(key: String, condition: String? = null, vararg questions: QuestionnaireQuestion) =
        QuestionnaireSection(key = key, condition = condition, questions = questions.toList())

    private fun answers(vararg entries: Pair<String, Answer>): MutableMap<String, MutableMap<String, MutableMap<String, Answer>?>?> {
        // The maps are mutable because countVisibleSections empties a hidden section's map in
        // place, which the navigation test checks afterwards.
        val all = LinkedHashMap<String, MutableMap<String, MutableMap<String, Answer>?>?>()
        entries.forEach { (path, answer) ->
            val (s, k) = path.split(".")
            // getOrPut creates the section's map on first use and reuses it afterwards, so
            // "a.city" and "a.pets" land in the same inner map; the !! only satisfies the nullable
            // value type.
            all.getOrPut(s) { LinkedHashMap() }!![k] = mutableMapOf("value" to answer)
        }
        return all
    }

    /**
     * Wraps the condition in a throwaway section "x" with no questions, so only the condition
     * string decides the result.
     */
    private fun sectionShown(condition: String, answers: Map<String, Map<String, Map<String, Answer?>?>?>) =
        QuestionnaireConditionEvaluator.evaluateSectionCondition(section("x", condition), answers)

    @Test
    fun sectionConditionsCompareAnswersOfOtherSections() {
        val given = answers("a.city" to Answer.TextAnswer("Vilnius"), "a.pets" to Answer.ListAnswer(listOf("cat", "dog")))
        // a.city is "Vilnius", so == Vilnius holds and == Riga fails; a.pets is the list [cat,
        // dog], and == dog holds because a list answer meets == when it contains the value.
        assertEquals(true, sectionShown("a.city == Vilnius", given))
        assertEquals(false, sectionShown("a.city == Riga", given))
        assertEquals(true, sectionShown("a.city != Riga", given))
        assertEquals(true, sectionShown("a.pets == dog", given))
        // && needs both comparisons, || needs either: pets has cat but not fish, so only the fish
        // variants of && and || fail.
        assertEquals(true, sectionShown("a.city == Vilnius && a.pets == cat", given))
        assertEquals(false, sectionShown("a.city == Vilnius && a.pets == fish", given))
        assertEquals(true, sectionShown("a.city == Riga || a.pets == cat", given))
        assertEquals(false, sectionShown("a.city == Riga || a.pets == fish", given))
        // An unanswered question meets neither == nor !=.
        assertEquals(false, sectionShown("b.name == x", given))
        assertEquals(false, sectionShown("b.name != x", given))
    }

    @Test
    fun questionConditionsShowOnlyMetQuestions() {
        val vm = QuestionnaireViewModel()
        // "why" shows only for a true answer, "other" for any answered value that is not true.
        val s1 = section("s1", null, q("agree", type = QuestionTypeEnum.CHECKBOX), q("why", "s1.agree == true"), q("other", "s1.agree != true"))
        vm.start(QuestionnaireModel(sections = listOf(s1)))

        // With no answers only "agree" shows: an unanswered s1.agree meets neither "why"'s nor
        // "other"'s condition.
        assertEquals(listOf("agree"), vm.getVisibleQuestions(answers()).map { it.key })
        assertEquals(listOf("agree", "why"), vm.getVisibleQuestions(answers("s1.agree" to Answer.BooleanAnswer(true))).map { it.key })
        // false is answered and not true, so "other" shows instead of "why".
        assertEquals(listOf("agree", "other"), vm.getVisibleQuestions(answers("s1.agree" to Answer.BooleanAnswer(false))).map { it.key })

        // A yes/no answer is compared with the value the condition names.
        val s2 = section("s2", null, q("agree", type = QuestionTypeEnum.CHECKBOX), q("declined", "s2.agree == false"), q("accepted", "s2.agree != false"))
        // start() loads the new model before the checks below read it.
        vm.start(QuestionnaireModel(sections = listOf(s2)))
        // Answer false meets == false and fails != false; true does the reverse.
        assertEquals(listOf("agree", "declined"), vm.getVisibleQuestions(answers("s2.agree" to Answer.BooleanAnswer(false))).map { it.key })
        assertEquals(listOf("agree", "accepted"), vm.getVisibleQuestions(answers("s2.agree" to Answer.BooleanAnswer(true))).map { it.key })
    }

    @Test
    fun advanceAndRetreatSkipHiddenSectionsAndCountTheShownOnes() {
        val vm = QuestionnaireViewModel()
        val model = QuestionnaireModel(
            sections = listOf(
                section("s1", null, q("kind")),
                section("s2", "s1.kind == company", q("vat")),
                section("s3", null, q("email")),
            )
        )
        vm.start(model)
        // kind is "person", so s2's condition fails; the s2.vat answer is there to show that a
        // hidden section's answers are dropped.
        val person = answers("s1.kind" to Answer.TextAnswer("person"), "s2.vat" to Answer.TextAnswer("LT1"))

        val stored = mutableListOf<Map<String, Map<String, Map<String, Answer>?>?>>()
        // Counts s1 and s3 but not s2; the callback receives the answers stored again after the
        // drop, so one call is recorded.
        assertEquals(2, vm.countVisibleSections(person) { stored.add(it) })
        // The hidden section's answers are dropped and the answers stored again.
        assertTrue(person["s2"]!!.isEmpty())
        assertEquals(1, stored.size)

        // From s1, advance skips the hidden s2 and lands on s3 with one section completed; from
        // the last shown section it returns false.
        assertTrue(vm.advance(person))
        assertEquals("s3", vm.currentSection!!.key)
        assertEquals(1, vm.completedCount)
        assertFalse(vm.advance(person))

        vm.start(model)
        val company = answers("s1.kind" to Answer.TextAnswer("company"))
        // With kind "company" all three sections count, and advance visits s2 before s3.
        assertEquals(3, vm.countVisibleSections(company) {})
        assertTrue(vm.advance(company))
        assertEquals("s2", vm.currentSection!!.key)
        assertTrue(vm.advance(company))
        // retreat from s3 goes back to s2, because s2 is shown for this answer.
        assertTrue(vm.retreat(company))
        assertEquals("s2", vm.currentSection!!.key)

        // A section without questions shows none and is not counted.
        vm.start(QuestionnaireModel(sections = listOf(section("s1", null, q("kind")), QuestionnaireSection(key = "s2", questions = null))))
        assertEquals(1, vm.countVisibleSections(person) {})
    }

    @Test
    fun fileAndImageQuestionsAreKeptApart() {
        val vm = QuestionnaireViewModel()
        vm.start(
            QuestionnaireModel(
                sections = listOf(
                    section("s1", null, q("name"), q("photo", type = QuestionTypeEnum.IMAGE)),
                    section("s2", null, q("contract", type = QuestionTypeEnum.FILE)),
                )
            )
        )
        // Only IMAGE and FILE questions are listed, in section order then question order, across
        // all sections.
        assertEquals(listOf("photo", "contract"), vm.getFileQuestionKeys())
    }
}
