package country.selection

import io.reactivex.rxjava3.core.Single
import com.gallaza.gallazaSdk.countriesselection.domain.model.CountryDTO

/**
 * Supplies the list of countries from the backend as a Single.
 */
interface CountryListService {
    fun getCountryList(): Single<List<CountryDTO>>
}
