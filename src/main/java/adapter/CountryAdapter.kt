/*
 * Shows countries as rows of map icon and name and passes the country of a tapped row to the
 * listener. The list is replaced whole by setCountries or setFilteredCountries, and binding and
 * item count both read it by position.
 */
package adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.setOnSingleClickListener
import com.gallaza.gallazaSdk.R
import country.Country

/**
 * Countries by map icon and name, for the issuing country screen and the questionnaire's country
 * picker. setCountries gives the full list, setFilteredCountries the search result.
 */
class CountryAdapter(
    private val context: Context,
    private val listener: CountryClickListener,
) : RecyclerView.Adapter<CountryAdapter.CountryViewHolder>() {

    interface CountryClickListener {
        fun onCountrySelected(country: Country)
    }

    private var countries: List<Country> = emptyList()

    fun setCountries(countries: List<Country>?) {
        // A null list becomes empty, so the adapter shows no rows.
        this.countries = countries.orEmpty()
    }

    fun setFilteredCountries(filtered: List<Country>) {
        countries = filtered
        // Any row may have changed, so every row is rebound.
        notifyDataSetChanged()
    }

    inner class CountryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iconView: ImageView = itemView.findViewById(R.id.countryItemIcon)
        val nameView: TextView = itemView.findViewById(R.id.countryItemName)
    }

    /**
     * Rows are inflated without being attached, because the RecyclerView adds them itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CountryViewHolder =
        CountryViewHolder(LayoutInflater.from(context).inflate(R.layout.gallaza_item_country, parent, false))

    override fun onBindViewHolder(holder: CountryViewHolder, position: Int) {
        val country = countries[position]
        holder.iconView.setImageResource(country.mapIcon)
        holder.nameView.text = country.name
        // The lambda keeps this row's country, so a tap reports the country the row showed when it
        // was bound.
        holder.itemView.setOnSingleClickListener { listener.onCountrySelected(country) }
    }

    override fun getItemCount(): Int = countries.size
}
