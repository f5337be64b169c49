/*
 * Inflates one name row per provider and binds it from a single providers list, which both setters
 * replace wholesale. onBindViewHolder captures the bound provider, so a tap reports the provider
 * of that row.
 */
package providerlist

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.setOnSingleClickListener
import com.gallaza.gallazaSdk.R
import com.gallaza.gallazaSdk.providerselection.domain.models.Provider

/**
 * The providers offered for login, by name. setProviders gives the full list, filterProviders
 * the search result; a tap hands the provider to the listener.
 */
class ProviderListAdapter(
    private val context: Context,
    private val listener: OnProviderClickListener,
) : RecyclerView.Adapter<ProviderListAdapter.ProviderViewHolder>() {

    interface OnProviderClickListener {
        fun onProviderClick(provider: Provider)
    }

    /**
     * Starts empty, so the list shows no rows before either setter runs.
     */
    private var providers: List<Provider> = emptyList()

    fun setProviders(providers: List<Provider>?) {
        // A null list is kept as empty, so getItemCount returns 0 instead of failing.
        this.providers = providers.orEmpty()
    }

    fun filterProviders(filtered: List<Provider>) {
        providers = filtered
        // Redraws every row, since the filtered list may differ from the previous one at any
        // position.
        notifyDataSetChanged()
    }

    inner class ProviderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView: TextView = itemView.findViewById(R.id.providerItemName)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProviderViewHolder =
        ProviderViewHolder(LayoutInflater.from(context).inflate(R.layout.gallaza_item_provider, parent, false))

    override fun onBindViewHolder(holder: ProviderViewHolder, position: Int) {
        val provider = providers[position]
        holder.nameView.text = provider.providerName
        // Each bind sets a new listener, so a recycled row reports the provider now at its
        // position, not one it showed earlier.
        holder.itemView.setOnSingleClickListener { listener.onProviderClick(provider) }
    }

    override fun getItemCount(): Int = providers.size
}
