/*
 * Declares a source of Country values, such as EnumCountryProvider's enum-backed list.
 */
package country.selection

import country.Country

interface CountryProvider {
    fun getCountries(): List<Country>
}
