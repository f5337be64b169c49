package settings

import answers.Answer
import java.io.Serializable

/**
 * What the SDK keeps about the running identification beside the integrator's settings: whether
 * the session's user details were stored, whether the privacy policy was submitted, and the
 * questionnaire answers without their image files. Saved with the activity's state.
 */
class InternalIdenfySettings : Serializable {
    private var userDetailsStored = false
    private var privacyPolicySubmitted = false
    private var questionnaireAnswers: MutableMap<String, Map<String, Map<String, Answer>>> = LinkedHashMap()

    fun isUserDetailsStored(): Boolean = userDetailsStored

    fun setUserDetailsStored(stored: Boolean) {
        userDetailsStored = stored
    }

    fun isPrivacyPolicySubmitted(): Boolean = privacyPolicySubmitted

    fun setPrivacyPolicySubmitted(submitted: Boolean) {
        privacyPolicySubmitted = submitted
    }

    fun questionnaireAnswers(): MutableMap<String, Map<String, Map<String, Answer>>> = questionnaireAnswers

    fun setQuestionnaireAnswers(answers: Map<String, Map<String, Map<String, Answer>>>) {
        questionnaireAnswers = LinkedHashMap(answers)
    }
}
