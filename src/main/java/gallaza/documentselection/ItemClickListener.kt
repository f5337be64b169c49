/*
 * Callback the document-type adapter calls on a row click, with the chosen flow, its title view, a
 * context and the row view.
 */
package gallaza.documentselection

import android.content.Context
import android.view.View
import com.gallaza.gallazaSdk.uicomponents.GallaZaTextView
import documents.IdentificationFlow

interface ItemClickListener {
    fun onItemClick(type: IdentificationFlow, textView: GallaZaTextView, context: Context, view: View)
}
