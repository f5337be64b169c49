/*
 * Feeds a list of question choices into a dropdown. getCount sizes the list, getView inflates or
 * reuses a row and fills it with a choice's title, and getItem hands back the choice itself. A
 * null choice list behaves as an empty one, so the dropdown shows no rows.
 */
package app.questionnaire2

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.gallaza.gallazaSdk.features.questionnaire.domain.models.QuestionChoice
import app.ids.LayoutRes
import app.ids.ResourceIdTable

/**
 * Dropdown adapter for a question's choices; choices without a key are shown dimmed.
 */
internal class QuestionnaireSelectDropdownAdapter(
    context: Context,
    private val choices: List<QuestionChoice>?
) : BaseAdapter() {

    private val inflater: LayoutInflater =
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View
        val itemHolder: ItemHolder
        // Rows are inflated once and then recycled, and the holder kept in the view's tag saves a
        // findViewById lookup on each reuse.
        if (convertView == null) {
            view = inflater.inflate(LayoutRes.spinnerItem, parent, false)
            itemHolder = ItemHolder(view)
            view.tag = itemHolder
        } else {
            view = convertView
            itemHolder = view.tag as ItemHolder
        }

        val item = choices?.get(position)
        itemHolder.textView.text = item?.title
        if (item?.key == null) {
            itemHolder.textView.alpha = 0.4f
        } else {
            itemHolder.textView.alpha = 1f
        }

        return view
    }

    /**
     * Returns an empty string rather than null when the choice list is absent.
     */
    override fun getItem(position: Int): Any = choices?.get(position) ?: ""

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getCount(): Int = choices?.size ?: 0

    private class ItemHolder(row: View?) {
        val textView: TextView = row!!.findViewById(ResourceIdTable.id_itemName)
    }
}
