/*
 * Steps through a questionnaire section by section and skips sections whose condition fails or
 * that have no visible questions for the current answers. start must run first. advance and
 * retreat then move sectionIndex and currentSection together, recursing past hidden sections.
 * Visibility comes from QuestionnaireConditionEvaluator, checked against an answer map keyed first
 * by section key.
 */
package questionnaire

import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData
import app.lifecycle.ConsumableEvent
import app.questionnaire3.QuestionnaireConditionEvaluator
import com.gallaza.gallazaSdk.features.questionnaire.domain.models.QuestionTypeEnum
import com.gallaza.gallazaSdk.features.questionnaire.domain.models.QuestionnaireModel
import com.gallaza.gallazaSdk.features.questionnaire.domain.models.QuestionnaireQuestion
import com.gallaza.gallazaSdk.features.questionnaire.domain.models.QuestionnaireSection
import answers.Answer

class QuestionnaireViewModel : ViewModel() {

    private var questionnaire: QuestionnaireModel? = null
    private var sectionIndex = 0

    /**
     * Rises by one for each shown section that advance lands on and falls by one for each that
     * retreat lands on. Sections that are skipped and the first section are not counted.
     */
    var completedCount : Int = 0
        private set

    /**
     * Returned as mutable by the getters below, so callers can both post and observe.
     */
    private var nextEvents = MutableLiveData<ConsumableEvent<Boolean>>()
    private var backEvents = MutableLiveData<ConsumableEvent<Boolean>>()

    fun getNextEventsProperty(): MutableLiveData<ConsumableEvent<Boolean>> {
        return nextEvents
    }

    fun getBackEventsProperty(): MutableLiveData<ConsumableEvent<Boolean>> {
        return backEvents
    }

    fun getSectionIndex(): Int {
        return sectionIndex
    }
    var currentSection: QuestionnaireSection? = null
        private set

    fun start(questionnaire: QuestionnaireModel) {
        sectionIndex = 0
        completedCount = 0
        this.questionnaire = questionnaire
        // Throws if sections is null or empty.
        currentSection = questionnaire.sections!![sectionIndex]
    }

    // Navigation
    private fun moveForward(): Boolean {
        // The index moves before the bounds check. On failure it is left one past the last
        // section, and currentSection keeps its old value.
        sectionIndex++
        return if (questionnaire?.sections?.size!! > sectionIndex) {
            currentSection = questionnaire?.sections?.get(sectionIndex)
            true
        } else {
            false
        }
    }

    private fun moveBackward(): Boolean {
        sectionIndex--
        return if (sectionIndex >= 0) {
            currentSection = questionnaire?.sections?.get(sectionIndex)
            true
        } else {
            false
        }
    }

    /**
     * Example: sections A, B, C, at A, with B's condition false. B fails, index 1 is below 3 so it
     * recurses, C is shown, completedCount rises by one and true is returned.
     */
    fun advance(answers: MutableMap<String, MutableMap<String, MutableMap<String, Answer>?>?>): Boolean {
        val hasNext = moveForward()

        // A conditional section needs its condition to be exactly true and at least one visible
        // question. An unconditional one needs only the latter.
        val hasQuestions = if (hasNext && currentSection?.condition?.isNotEmpty() == true) {
            QuestionnaireConditionEvaluator.evaluateSectionCondition(currentSection, answers) == true &&
                    getVisibleQuestions(answers).isNotEmpty()
        } else {
            hasNext && getVisibleQuestions(answers).isNotEmpty()
        }

        return if (hasQuestions) {
            completedCount++
            true
        } else if (sectionIndex < questionnaire?.sections?.size ?: 0)  {
            advance(answers)
        } else {
            false
        }
    }

    /**
     * Recursion stops at index 0, so a hidden first section makes this return false with index 0.
     * Stepping back from index 0 returns false with index -1.
     */
    fun retreat(answers: MutableMap<String, MutableMap<String, MutableMap<String, Answer>?>?>): Boolean {
        val hasPrevious = moveBackward()

        val hasQuestions = if (hasPrevious && currentSection?.condition?.isNotEmpty() == true) {
            QuestionnaireConditionEvaluator.evaluateSectionCondition(currentSection, answers) == true &&
                    getVisibleQuestions(answers).isNotEmpty()
        } else {
            hasPrevious && getVisibleQuestions(answers).isNotEmpty()
        }

        return if (hasQuestions) {
            completedCount--
            true
        } else if (sectionIndex > 0) {
            retreat(answers)
        } else {
            false
        }
    }

    /***
     * Get all keys of questions that have a FILE or IMAGE type.
     */
    fun getFileQuestionKeys(): List<String> =
        questionnaire?.sections?.flatMap { s ->
            s.questions?.filter { q -> q.type == QuestionTypeEnum.FILE || q.type == QuestionTypeEnum.IMAGE }?.mapNotNull { q -> q.key } ?: listOf()
        } ?: listOf()

    /**
     * A section counts when it has visible questions and either no condition or one that evaluates
     * to true. Any clearing below mutates the caller's map before updateAnswers receives it.
     */
    fun countVisibleSections(answers: MutableMap<String, MutableMap<String, MutableMap<String, Answer>?>?>, updateAnswers: (MutableMap<String, MutableMap<String, MutableMap<String, Answer>?>?>) -> Unit): Int {
        return questionnaire?.sections?.filter { s: QuestionnaireSection ->
            (s.condition?.isNotEmpty() != true && getVisibleQuestions(answers, s).isNotEmpty()) || QuestionnaireConditionEvaluator.evaluateSectionCondition(s, answers).let { conditionResult ->
                (conditionResult == true && getVisibleQuestions(answers, s).isNotEmpty()).also {
                    // Answers of a section whose condition evaluates to false are discarded
                    if (conditionResult == false) {
                        // A section with no entry in answers has nothing to clear, but
                        // updateAnswers still runs.
                        val sectionAnswers = answers.get(s.key)
                        sectionAnswers?.clear()
                        updateAnswers(answers)
                    }
                }
            }
        }?.size ?: 0
    }

    /**
     * Defaults to the current section. Conditional questions are replaced by the first list (the
     * shown one) from partitionByCondition, and toSet drops duplicates while keeping first-seen
     * order.
     */
    fun getVisibleQuestions(answers: MutableMap<String, MutableMap<String, MutableMap<String, Answer>?>?>, section: QuestionnaireSection? = null): List<QuestionnaireQuestion> =
        (section ?: currentSection)?.questions?.flatMap {
            when {
                !it.condition.isNullOrEmpty() -> QuestionnaireConditionEvaluator.partitionByCondition(it, answers).first
                else -> listOf(it)
            }
        }?.toSet()?.toList() ?: listOf()

}
