/*
 * Fetches the country list from the backend. Each call logs a start event when a logger is
 * present, then requests the countries with the session's auth token through
 * retryObservableWithDelay(5, 5, false).
 */
package country.selection

import app.gallaza.state.GallazaSessionStore
import app.network.retry.retryObservableWithDelay
import io.reactivex.rxjava3.core.Single
import com.gallaza.gallazaSdk.api.logging.GallazaLoggingTypeEnum
import com.gallaza.gallazaSdk.countriesselection.domain.model.CountryDTO
import com.gallaza.gallazaSdk.logging.domain.GallazaInternalLoggingHandlerUseCase
import com.gallaza.gallazaSdk.networking.domain.utils.apiservies.APIService

internal class CountryListRepository(
    private val apiService: APIService,
    private val storeUserDetails: GallazaSessionStore,
    private val internalLoggingHandlerUseCase: GallazaInternalLoggingHandlerUseCase?,
) : CountryListService {

    override fun getCountryList(): Single<List<CountryDTO>> {
        internalLoggingHandlerUseCase?.logEvent(GallazaLoggingTypeEnum.NETWORKREQEUST.tag, "started - identification/list/country")
        // The token is read from the session settings on every call, so a token stored after
        // construction is still used.
        return apiService.getCountryList(storeUserDetails.settings.authToken).retryObservableWithDelay(5, 5, false)
    }
}
