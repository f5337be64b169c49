/*
 * RecyclerView adapter that shows one row per IdentificationFlow, with a title, an icon and an
 * optional Lottie animation. A row click is forwarded to the ItemClickListener. The title comes
 * either from DocumentNameFormatter, which needs a context, or from literal text in the flow's
 * NameUIViewModel. Because holders are recycled, each bind restores the animation's hidden
 * visibility. The animation is shown again on click only in NAVIGATE_ON_ITEM_SELECTION mode.
 */
package gallaza.documentselection

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.compose.runtime.internal.StabilityInferred
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.gallaza.gallazaSdk.api.initialization.GallazaSettingsV2
import com.gallaza.gallazaSdk.api.models.GallazaDocumentSelectionTypeEnum
import com.gallaza.gallazaSdk.uicomponents.GallaZaTextView
import documents.IdentificationFlow
import documenttypes.DocumentNameFormatter
import documenttypes.DocumentTypeMapper
import ids.LayoutTable
import app.ids.ResourceIdTable
import uicomponents.NameUIViewModel
import app.ui.setOnSingleClickListener

@StabilityInferred(parameters = 0)
class DocumentTypeAdapter(
    private val uploadDocumentPhotoTypes: List<IdentificationFlow>,
    private val mListener: ItemClickListener,
    private val mContext: Context?,
    private val gallazaSettingsV2: GallazaSettingsV2,
) : RecyclerView.Adapter<DocumentTypeAdapter.DocumentTypeViewHolder>() {
    /**
     * Looks up the row's child views once per inflated row, so binding does not search the view
     * tree again.
     */
    inner class DocumentTypeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: ImageView
        val titleText: GallaZaTextView
        val animationView: LottieAnimationView?
        val animationHiddenVisibility: Int

        init {
            icon = itemView.findViewById(ResourceIdTable.documentsTypeSelectionItemIcon)
            titleText = itemView.findViewById(ResourceIdTable.documentsTypeSelectionItemText)
            animationView = itemView.findViewById(ResourceIdTable.documentsTypeSelectionItemAnimation)
            // Remembers the visibility the animation view has in the inflated layout, so binds can
            // restore it. If the layout has no such view, this falls back to GONE.
            animationHiddenVisibility = animationView?.visibility ?: View.GONE
        }
    }

    override fun onBindViewHolder(holder: DocumentTypeViewHolder, position: Int) {
        val data = uploadDocumentPhotoTypes[position].documentTypeData

        // With a null context the title is not set, so a recycled row keeps whatever text it last
        // showed.
        if (mContext != null) {
            val nameUi: NameUIViewModel = data.nameUIViewModel
            when (nameUi) {
                is NameUIViewModel.ResourceName -> {
                    holder.titleText.text = DocumentNameFormatter.format(data.type, mContext).text
                }

                is NameUIViewModel.TextName -> {
                    holder.titleText.text = nameUi.text
                }
            }
        }

        holder.icon.setImageResource(DocumentTypeMapper.iconResId(data.type))
        // Hides an animation left visible by an earlier click on the row that this holder showed
        // before.
        holder.animationView?.visibility = holder.animationHiddenVisibility

        // The click handler captures this bind's position and holder. It is replaced on every
        // bind.
        holder.itemView.setOnSingleClickListener(
            indicator@ fun(view: View) {
                if (gallazaSettingsV2.gallazaUISettingsV2.gallazaDocumentSelectionType ==
                    GallazaDocumentSelectionTypeEnum.NAVIGATE_ON_ITEM_SELECTION
                ) {
                    holder.animationView?.visibility = View.VISIBLE
                }

                mListener.onItemClick(
                    uploadDocumentPhotoTypes[position],
                    holder.titleText,
                    mContext!!,
                    holder.itemView
                )
            })

        // Tags the row view with its document type. That view is also passed to the listener on
        // click.
        holder.itemView.tag = data.type
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DocumentTypeViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val itemView = inflater.inflate(LayoutTable.documentTypeSelectionV2, parent, false)
        return DocumentTypeViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return uploadDocumentPhotoTypes.size
    }
}
