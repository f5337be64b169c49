package country.selection

import io.reactivex.rxjava3.core.Observable
import com.gallaza.gallazaSdk.countriesselection.domain.model.CountryDTO

/**
 * Supplies the list of countries from the backend as an Observable.
 */
interface CountryListService {
    fun getCountryList(): Observable<List<CountryDTO>>
}
