package app.questionnaire2

import android.text.Editable
import android.text.TextWatcher
import answers.Answer
import app.lifecycle.ConsumableEvent

/**
 * An [android.text.TextWatcher] implementation that stores the text input of [holder] as an answer.
 */
class TextWatcherO internal constructor(
    private val adapter: QuestionnaireAdapter,
    private val holder: QuestionnaireAdapter.TextViewHolder
) : TextWatcher {

    /**
     * Only required questions write to requiredStates, so optional text never affects overall
     * validity. Empty input removes the answer instead of storing empty text.
     */
    override fun afterTextChanged(
        s: Editable
    ) {
        // check if the question is required, if so required check must be enabled
        adapter.questions?.get(index = holder.adapterPosition)?.apply {
            // required is nullable, and == true treats null as not required.
            if (required == true) {
                adapter.requiredStates[key] = holder.inputView
                    .text
                    .toString()
                    .isNotEmpty()
            }
        }

        // get and check question key
        adapter.questions?.get(holder.adapterPosition)?.key?.let {
            // check whether the input field is not empty
            if (holder.inputView.text.isNotEmpty()) {
                // we can insert the answers
                adapter.answers[it] = mutableMapOf("value" to Answer.TextAnswer(holder.inputView.text.toString()))
            } else {
                // just remove the answer
                adapter.answers.remove(it)
            }
        }

        // if at least one value is not present we are not valid
        adapter.validityLiveData.value =
            ConsumableEvent(!adapter.requiredStates.containsValue(false))
    }

    /**
     * No-op, because everything happens in afterTextChanged.
     */
    override fun beforeTextChanged(
        s: CharSequence?,
        start: Int,
        before: Int,
        count: Int
    ) {
    }

    override fun onTextChanged(
        s: CharSequence?,
        start: Int,
        before: Int,
        count: Int
    ) {
    }
}
