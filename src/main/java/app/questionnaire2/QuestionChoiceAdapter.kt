/*
 * Shows each question choice as a row with a title and a checkbox, checking the rows whose key
 * appears in selectedKeys, and passes every checkbox click to the listener along with the box's
 * new state. The adapter keeps no selection state of its own, so what is shown comes from the
 * lists it was built with.
 */
package app.questionnaire2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gallaza.gallazaSdk.R
import com.gallaza.gallazaSdk.features.questionnaire.domain.models.QuestionChoice

class QuestionChoiceAdapter(
    private val choices: List<QuestionChoice>,
    private val selectedKeys: List<String?>,
    private val listener: OnChoiceClickListener
) : RecyclerView.Adapter<QuestionChoiceAdapter.ChoiceViewHolder>() {

    fun interface OnChoiceClickListener {
        fun onChoiceClicked(choice: QuestionChoice, isChecked: Boolean)
    }

    inner class ChoiceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val questionTitleView: TextView = itemView.findViewById(R.id.item_textview_question_title)
        val choiceCheckBox: CheckBox = itemView.findViewById(R.id.item_checkbox_question_choice)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChoiceViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_question_choice, parent, false)
        return ChoiceViewHolder(view)
    }

    override fun onBindViewHolder(holder: ChoiceViewHolder, position: Int) {
        val item = choices[position]
        holder.questionTitleView.text = item.title

        // The checked state comes only from selectedKeys as given at construction, and a null key
        // matches a null entry in that list.
        holder.choiceCheckBox.isChecked = selectedKeys.contains(item.key)

        // Each bind sets a new listener in place of the old one, so a recycled holder reports the
        // item bound to it now.
        holder.choiceCheckBox.setOnClickListener { handleItemClick(item, holder, it) }
    }

    private fun handleItemClick(
        item: QuestionChoice,
        holder: ChoiceViewHolder,
        view: View
    ) {
        // The CheckBox toggles itself before its click listener runs, so isChecked here is the
        // state after the click.
        listener.onChoiceClicked(item, holder.choiceCheckBox.isChecked)
    }

    override fun getItemCount(): Int = choices.size
}
