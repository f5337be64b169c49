/*
 * Supplies one spinner row per MFA method in the list. Each row inflates gallaza_item_spinner and
 * fills its name text from the method's label or hint.
 */
package app.mfa

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.gallaza.gallazaSdk.R
import com.gallaza.gallazaSdk.providerselection.domain.models.MFAMethodClass
import com.gallaza.gallazaSdk.providerselection.domain.models.MFAMethodCode
import com.gallaza.gallazaSdk.providerselection.domain.models.MFAMethodGeneral
import com.gallaza.gallazaSdk.providerselection.domain.models.MFAMethodSecurityQuestion

/**
 * Spinner rows for the ways of receiving the one-time code: the label string of a question or
 * password method, the provider's own text for any other.
 */
class MfaMethodAdapter(
    private val context: Context,
    private val methods: List<MFAMethodClass>,
) : BaseAdapter() {

    override fun getCount(): Int = methods.size

    override fun getItem(position: Int): Any = methods[position]

    /**
     * The row id is simply the position, so position 2 gives 2L.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A recycled row is reused as it is; only its text is set again below.
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.gallaza_item_spinner, parent, false)
        // The three branches have no else, so this compiles only while these types cover every
        // MFAMethodClass. A general method uses its hintId string and falls back to its raw hint
        // when hintId is null.
        view.findViewById<TextView>(R.id.id_itemName).text = when (val method = methods[position]) {
            is MFAMethodSecurityQuestion -> context.getString(method.labelId)
            is MFAMethodCode -> context.getString(method.labelId)
            is MFAMethodGeneral -> method.hintId?.let { context.getString(it) } ?: method.hint
        }
        return view
    }
}
