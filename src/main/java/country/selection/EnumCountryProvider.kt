/*
 * Builds the country list locally from every CountryEnum constant, mapping each through
 * CountryMapper with the application context; no network call is made.
 */
package country.selection

import android.app.Application
import com.gallaza.gallazaSdk.countriesselection.ui.model.CountryEnum
import country.mapping.CountryMapper
import country.Country
import java.util.EnumSet

internal class EnumCountryProvider(private val application: Application) : CountryProvider {

    override fun getCountries(): List<Country> {
        // EnumSet.allOf iterates in declaration order, so the returned list follows the enum's
        // order.
        val countries = ArrayList(EnumSet.allOf(CountryEnum::class.java))
        val countryDTOList = ArrayList<Country>()
        for (i in countries.indices) {
            countryDTOList.add(CountryMapper.toCountry(application.applicationContext, countries[i]))
        }
        return countryDTOList
    }
}
