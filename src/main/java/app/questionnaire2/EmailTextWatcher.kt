package app.questionnaire2

import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import android.view.View
import androidx.core.content.ContextCompat
import answers.Answer
import app.ids.DrawablesA
import app.lifecycle.ConsumableEvent

/**
 * An [android.text.TextWatcher] implementation that validates the e-mail input of [holder]
 * and stores it as an answer.
 */
class EmailTextWatcher internal constructor(
    private val adapter: QuestionnaireAdapter,
    private val holder: QuestionnaireAdapter.EmailViewHolder
) : TextWatcher {

    /**
     * Text is read from holder.inputView, not from s, and all checks run once per edit
     * here.
     */
    override fun afterTextChanged(
        s: Editable
    ) {
        // check if the question is required, if so required check must be enabled
        val question = adapter.questions?.get(index = holder.adapterPosition)
        if (question?.required == true) {
            adapter.requiredStates[question.key] = holder.inputView.text.toString()
                .isNotEmpty() && Patterns.EMAIL_ADDRESS.matcher(holder.inputView.text).matches()
        } else {
            adapter.requiredStates[question?.key] =
                holder.inputView.text.toString()
                    .isEmpty() || Patterns.EMAIL_ADDRESS.matcher(holder.inputView.text).matches()
        }

        // check if email is valid
        if (holder.inputView.text.isNotEmpty()) {
            // Error styling appears only for non-empty, malformed input, so an empty field stays
            // neutral even when required.
            if (!Patterns.EMAIL_ADDRESS.matcher(holder.inputView.text).matches()) {
                holder.inputView.background = ContextCompat.getDrawable(
                    adapter.context,
                    DrawablesA.inputError
                )
                holder.errorView.visibility = View.VISIBLE
            } else {
                holder.inputView.background = ContextCompat.getDrawable(
                    adapter.context,
                    DrawablesA.inputNormal
                )
                // INVISIBLE keeps the error view's space, so the layout does not shift as it
                // toggles.
                holder.errorView.visibility = View.INVISIBLE
            }
        } else {
            holder.inputView.background = ContextCompat.getDrawable(adapter.context, DrawablesA.inputNormal)
            holder.errorView.visibility = View.INVISIBLE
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
     * No-op, because validation and answer storage happen in afterTextChanged.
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
