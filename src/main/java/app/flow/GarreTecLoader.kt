/*
 * Contract for loading by country ISO code, reporting a String through a callback.
 */
package app.flow

interface GarreTecLoader {
    fun load(countryISO: String, result: (String) -> Unit)
}
