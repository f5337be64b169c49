package country.selection

import model.Country

/**
 * Supplies the countries that are built into the app.
 */
interface CountryProvider {
    fun getCountries(): List<Country>
}
