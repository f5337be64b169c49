/*
 * Binds a fixed list of language models to rows built from one item layout. On each row tap, the
 * listener gets the model's locale enum, the row's name view, the adapter's context and the row
 * view, so it can act on the tapped row itself.
 */
package languageselection

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.language.LanguageUiModel
import com.gallaza.gallazaApp.R
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaLocaleEnum
import com.gallaza.gallazaSdk.uicomponents.GallaZaTextView

/**
 * One row per language; a tap hands the row's locale, text and view to the listener.
 */
class LanguageAdapter(
    private val languages: List<LanguageUiModel>,
    private val context: Context,
    private val listener: OnLanguageClickListener,
) : RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder>() {

    interface OnLanguageClickListener {
        fun onLanguageClick(type: GallazaLocaleEnum, textView: GallaZaTextView, context: Context, itemView: View)
    }

    class LanguageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: GallaZaTextView = itemView.findViewById(R.id.gallaza_textview_language_item_name)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LanguageViewHolder =
        LanguageViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.gallaza_item_language, parent, false)
        )

    /**
     * The click listener is set again on every bind. A recycled row therefore reports the language
     * now at its position, not the one it first showed.
     */
    override fun onBindViewHolder(holder: LanguageViewHolder, position: Int) {
        val language = languages[position]
        holder.name.text = language.nameResId
        holder.itemView.setOnClickListener {
            listener.onLanguageClick(language.enum, holder.name, context, holder.itemView)
        }
    }

    override fun getItemCount(): Int = languages.size
}
