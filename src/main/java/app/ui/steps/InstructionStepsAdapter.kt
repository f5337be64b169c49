/*
 * Shows each string of a fixed list as one row of instruction text in a RecyclerView.
 */
package app.ui.steps

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ids.R

internal class InstructionStepsAdapter(
    private val steps: List<String>
) : RecyclerView.Adapter<InstructionStepsAdapter.InstructionsStepsAdapterViewHolderHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InstructionsStepsAdapterViewHolderHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.instruction_step_item,
            parent,
            false
        )

        return InstructionsStepsAdapterViewHolderHolder(view)
    }

    override fun onBindViewHolder(holder: InstructionsStepsAdapterViewHolderHolder, position: Int) {
        // Each row takes its text from the string at the same index, used as is.
        holder.stepTitleView.text = steps[position]
    }

    override fun getItemCount(): Int {
        // The row count follows the list passed in, so changing that list needs a notify call
        // before the RecyclerView shows it.
        return steps.size
    }

    inner class InstructionsStepsAdapterViewHolderHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val stepTitleView: TextView = itemView.findViewById(R.id.instruction_step_title)

    }
}
