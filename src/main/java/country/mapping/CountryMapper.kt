package country.mapping

import android.content.Context
import com.gallaza.gallazaSdk.R
import com.gallaza.gallazaSdk.countriesselection.ui.model.CountryEnum
import country.Country
import java.util.Locale

/**
 * Builds the Country shown for a CountryEnum: its two-letter code and its name in the app's
 * language. The world region is not known locally and stays empty.
 */
object CountryMapper {
    fun toCountry(context: Context, countryEnum: CountryEnum): Country {
        val code = countryEnum.countryCodeA2
        return Country(
            code = code,
            name = Locale("", code).getDisplayCountry(context.resources.configuration.locales[0]),
            worldRegion = "",
            mapIcon = R.drawable.gallaza_country_map,
        )
    }
}
