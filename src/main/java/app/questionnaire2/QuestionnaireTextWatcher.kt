/*
 * Reacts to each edit of a URL answer field. It records whether the answer passes for its
 * question, shows or hides the error styling, stores or clears the answer, and then posts the
 * form's overall validity. It keeps its state in the shared adapter's requiredStates and answers
 * maps, keyed by question key.
 */
package app.questionnaire2

import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import android.view.View
import androidx.core.content.ContextCompat
import app.lifecycle.ConsumableEvent
import app.ids.DrawableRes
import answers.Answer

internal class QuestionnaireTextWatcher(
    private val adapter: QuestionnaireAdapter,
    private val holder: QuestionnaireAdapter.UrlViewHolder
) : TextWatcher {

    override fun afterTextChanged(s: Editable?) {
        val question = adapter.questions?.get(holder.adapterPosition)
        // A required question passes only with a non-empty web URL, while an optional one also
        // passes when empty. For example, clearing the field gives false on a required question
        // and true on an optional one.
        if (question?.required == true) {
            adapter.requiredStates[question.key] =
                (!holder.inputView.text.isNullOrEmpty() && Patterns.WEB_URL.matcher(holder.inputView.text).matches())
        } else {
            adapter.requiredStates[question?.key] =
                (holder.inputView.text.isNullOrEmpty() || Patterns.WEB_URL.matcher(holder.inputView.text).matches())
        }

        // The error look appears only for non-empty text that isn't a web URL, so an empty field
        // never shows it.
        if (!holder.inputView.text.isNullOrEmpty() && !Patterns.WEB_URL.matcher(holder.inputView.text).matches()) {
            holder.inputView.background = ContextCompat.getDrawable(adapter.context, DrawableRes.questionInputErrorBackground)
            holder.errorView.visibility = View.VISIBLE
        } else {
            holder.inputView.background = ContextCompat.getDrawable(adapter.context, DrawableRes.questionInputBackground)
            holder.errorView.visibility = View.INVISIBLE
        }

        adapter.questions?.get(holder.adapterPosition)?.key?.let {
            if (holder.inputView.text.isNotEmpty()) {
                adapter.answers[it] = mutableMapOf<String, Answer?>("value" to Answer.TextAnswer(holder.inputView.text.toString()))
            } else {
                adapter.answers.remove(it)
            }
        }
        // The form counts as valid when no question's state is false.
        adapter.validityLiveData.value = ConsumableEvent(!adapter.requiredStates.containsValue(false))
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

}
