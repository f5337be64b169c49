/*
 * Shows a country picker in an AlertDialog: show() inflates the layout, wires the search box and
 * the list, displays the dialog, then sets its content to half the activity window's height. The
 * list adapter is created in setupRecyclerView and shared with CountrySearchListener, which
 * replaces the adapter's filtered list whenever the query text changes, so the adapter must exist
 * before the user types. A tapped row goes through CountryItemListener straight to the caller's
 * callback, and closing the dialog is left to dismiss().
 */
package country.picker

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import adapter.CountryAdapter
import country.Country
import resources.R

internal class CountrySelectionDialog(
    private val context: FragmentActivity,
    private val inflater: LayoutInflater,
    private val countries: List<Country>?
) {

    /**
     * Holds the last dialog built by show(); it stays null until then and is kept after dismissal.
     */
    private var dialog: AlertDialog? = null
    private lateinit var countryAdapter: CountryAdapter

    // Set up the RecyclerView with a LinearLayoutManager and the country adapter.
    private fun setupRecyclerView(
        countrySelected: (Country) -> Unit,
        recyclerView: RecyclerView
    ) {
        val layoutManager = LinearLayoutManager(context)
        // A new adapter is created on every show() and replaces the one the search listener reads
        // through this field.
        countryAdapter = CountryAdapter(
            context = context,
            CountryItemListener(countrySelected)
        )
        recyclerView.adapter = countryAdapter
        recyclerView.layoutManager = layoutManager
        countryAdapter.setCountries(countries)
        countryAdapter.notifyDataSetChanged()
    }

    // class to listen to user selection.
    class CountryItemListener(private val countrySelected: (Country) -> Unit) : CountryAdapter.CountryClickListener {
        /**
         * Only forwards the selection; the dialog stays open unless the caller calls dismiss().
         */
        override fun onCountrySelected(country: Country) {
            countrySelected(country)
        }
    }

    // Customize search view with text font and look.
    private fun setupSearch(searchView: SearchView, hintView: TextView) {
        // The result is treated as nullable, so if no inner text view is found the font and colour
        // are simply skipped.
        val searchTextView = searchView.findViewById<TextView>(
            androidx.appcompat.R.id.search_src_text
        )
        // The font is loaded from the assets again on each show().
        val typeface = Typeface.createFromAsset(
            context.assets,
            "fonts/hkgrotesk_regular.ttf"
        )
        searchTextView?.typeface = typeface
        searchTextView?.setTextColor(ContextCompat.getColor(context, R.color.country_search_text))
        searchView.setOnQueryTextListener(CountrySearchListener(hintView))
    }

    // Listener to detect the user typing and filter the existing list by that word.
    inner class CountrySearchListener(private val hintView: TextView) : SearchView.OnQueryTextListener {

        /**
         * Returning false leaves submit handling to the SearchView, since filtering already
         * happens in onQueryTextChange.
         */
        override fun onQueryTextSubmit(query: String): Boolean {
            return false
        }

        override fun onQueryTextChange(newText: String): Boolean {

            // Manipulate hintView visibility.
            if (newText.isEmpty()) {
                hintView.visibility = View.VISIBLE
            } else {
                hintView.visibility = View.GONE
            }

            val filteredList = ArrayList<Country>()
            countries?.let {
                for (i in countries.indices) {
                    // Keeps every country whose name contains the query, ignoring case, in the
                    // original order; the prefix branch and the contains branch both add plain
                    // matches, and a shorter name could not contain the query anyway. Example: the
                    // query "an" keeps both "Angola" and "Japan", and an empty query keeps every
                    // country because every name starts with the empty string.
                    if (countries[i].name.length >= newText.length) {

                        val name = countries[i].name.substring(
                            0, newText.length
                        )

                        if (name.startsWith(newText, ignoreCase = true)) {
                            filteredList.add(countries[i])
                        } else if (countries[i].name.contains(newText, ignoreCase = true)) {
                            filteredList.add(countries[i])
                        }
                    }
                }

                // If countries is null, the adapter's filtered list is left unchanged.
                countryAdapter.setFilteredCountries(filteredList)
            }

            // True marks the text change as handled by this listener.
            return true
        }
    }

    // Create a dialog with a list of given countries,
    // which in search for countries if the user writes a word.
    fun show(countrySelected: (Country) -> Unit) {

        // Return if there is already a dialog and it is showing.
        if(dialog?.isShowing == true)
            // Only a dialog that is currently showing blocks a new one; after dismissal, show()
            // builds a fresh dialog.
            return

        val builder = AlertDialog.Builder(context, R.style.RoundShapeTheme)
        // Inflated without a parent, so the view gets layout params only once the shown dialog
        // attaches it, which is why the resize below runs after show().
        val dialogView = inflater.inflate(
            R.layout.country_selection_v2, null
        )

        val recyclerView = dialogView.findViewById<RecyclerView>(R.id.country_selection_select)
        val searchView = dialogView.findViewById<SearchView>(R.id.selection_select_country)
        val hintText = dialogView.findViewById<TextView>(R.id.selection_select_country_hint)

        // Both setup calls run before the dialog is shown, so countryAdapter is initialized before
        // the user can type a query.
        setupSearch(searchView, hintText)
        setupRecyclerView(countrySelected, recyclerView)

        builder.setView(dialogView)
        dialog = builder.create()
        dialog?.show()

        // Resize dialog to half of the activity window's height.
        val window = context.window

        // Integer half of the decor view's height, e.g. 1921 px gives 960; if the window or its
        // decor view is null, the dialog keeps its layout size.
        window?.decorView?.height?.div(2)?.let {
            dialogView.layoutParams.apply {
                height = it
            }.also {
                dialogView.layoutParams = it
            }
        }
    }

    // Dismiss the dialog.
    fun dismiss() {
        // Does nothing if show() was never called, and the dialog reference is kept.
        dialog?.dismiss()
    }
}
