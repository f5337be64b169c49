/*
 * Adapts a list of confirmation document steps to RecyclerView rows. Each row shows a 1-based step
 * number and a title, which comes either as text or as a string resource id.
 */
package app.ui.steps

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.ids.R
import com.gallaza.gallazaSdk.features.confirmation.ui.uiviewmodel.ConfirmationDocumentStepTitleViewModel
import com.gallaza.gallazaSdk.uicomponents.GallaZaTextView

internal class DocumentStepsAdapter(
    private val documentStepsResId: List<ConfirmationDocumentStepTitleViewModel>
) : RecyclerView.Adapter<DocumentStepsAdapter.DocumentStepViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DocumentStepViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.document_step_item,
            parent,
            false
        )

        return DocumentStepViewHolder(view)
    }

    override fun onBindViewHolder(holder: DocumentStepViewHolder, position: Int) {
        // Positions start at 0, but the displayed numbers start at 1, so position 0 shows "1".
        holder.numberView.text = (position + 1).toString()

        // The title type picks the setter: text is assigned directly, while an Int title goes
        // through setText(Int), which resolves a string resource.
        when (val documentStep = documentStepsResId[position]) {
            is ConfirmationDocumentStepTitleViewModel.TitleStringProvided -> holder.titleView.text = documentStep.title
            is ConfirmationDocumentStepTitleViewModel.TitleIntProvided -> holder.titleView.setText(documentStep.title)
        }
    }

    override fun getItemCount(): Int {
        // The row count is the list size, so an empty list shows no rows.
        return documentStepsResId.size
    }

    inner class DocumentStepViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val stepCircle: ImageView = itemView.findViewById(R.id.item_step_circle)
        /**
         * These views are looked up once per holder, and onBindViewHolder reuses them for each row
         * it binds.
         */
        val titleView: GallaZaTextView = itemView.findViewById(R.id.item_step_title)
        val numberView: GallaZaTextView = itemView.findViewById(R.id.item_step_number)

    }
}
