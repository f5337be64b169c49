/*
 * Loads the data for the initial screen in two chained steps, partner info first and then the
 * country list, and logs a finish event after each step and after the whole load. The pair of
 * results becomes an InitialLoadingDataViewModel. Document flows are built from an empty document
 * list plus the partner's NFC flag, each country code is matched against CountryEnum, and partner
 * info goes through its mapper. The country request is only started inside flatMap, so it never
 * runs if partner info fails.
 */
package app.session

import android.app.Application
import app.ids.DrawableRes
import app.initialdata.InitialLoadingDataViewModel
import com.gallaza.gallazaSdk.api.logging.GallazaLoggingTypeEnum
import com.gallaza.gallazaSdk.countriesselection.ui.model.CountryEnum
import com.gallaza.gallazaSdk.idenfycore.networking.models.responseBodies.PartnerInfoDTO
import com.gallaza.gallazaSdk.logging.domain.GallazaInternalLoggingHandlerUseCase
import country.mapping.CountryMapper
import country.Country
import country.selection.CountryListService
import documents.IdentificationFlow
import mappers.IdentificationFlowMapper
import mappers.PartnerInfoMapper
import io.reactivex.rxjava3.core.Single

/**
 * Builds InitialLoadingDataViewModel from partner info and countries; an error from either request fails
 * the whole stream.
 */
internal class GallazaApplication(
    private val application: Application,
    private val getCountriesListUseCase: CountryListService,
    private val getPartnerInfoUseCase: PartnerInfoFetcher,
    private val gallazaInternalLoggingHandlerUseCase: GallazaInternalLoggingHandlerUseCase,
) {
    /**
     * Loads initial data sequentially by first fetching the partner info and then countries list.
     *
     * @return [Single] emitting the response with loaded data
     */
    fun loadInitialData(): Single<InitialLoadingDataViewModel> =
        getPartnerInfoUseCase.fetchPartnerInfo()
            .flatMap { partnerInfo ->
                gallazaInternalLoggingHandlerUseCase.logEvent(
                    event = GallazaLoggingTypeEnum.NETWORKREQEUST.tag,
                    message = "finished - partner/info"
                )

                // Nested inside flatMap so that partnerInfo stays in scope and can be paired with
                // the country list.
                getCountriesListUseCase.getCountryList().map { countryList ->
                    gallazaInternalLoggingHandlerUseCase.logEvent(
                        event = GallazaLoggingTypeEnum.NETWORKREQEUST.tag,
                        message = "finished - identification/list/country"
                    )

                    // The Pair is destructured in the next map as (partnerInfo, countriesList).
                    partnerInfo to countryList
                }
            }.map { (partnerInfo, countriesList) ->
                gallazaInternalLoggingHandlerUseCase.logEvent(
                    event = GallazaLoggingTypeEnum.NETWORKREQEUST.tag,
                    message = "finished - initiaLoadingData"
                )

                // Document types start as an empty list, fetched later for the issuing country;
                // only nfc_required feeds in, with null treated as false.
                buildLoadingData(
                    documentTypes = IdentificationFlowMapper.mapToIdentificationFlow(
                        emptyList(),
                        isNfcRequired = partnerInfo.nfc_required ?: false,
                        isNfcOptionalEnabled = false,
                    ),
                    countriesList = countriesList.map {
                        // Runs a linear search over all CountryEnum values by two-letter code,
                        // once per returned country. The first match is mapped with the
                        // application context, and a code missing from the enum falls through to
                        // the run block.
                        CountryEnum.values().find { country ->
                            country.countryCodeA2 == it.code
                        }?.let { country -> CountryMapper.toCountry(application, country) }
                            ?: run {
                                // An unknown code is logged as an error event that carries the
                                // code, but the load still continues.
                                gallazaInternalLoggingHandlerUseCase.logEvent(
                                    event = GallazaLoggingTypeEnum.ERROREVENT.tag,
                                    message = "newCountry ${it.code}"
                                )

                                // A placeholder Country with blank fields and the empty map icon
                                // keeps the list the same length as the response, with one entry
                                // per returned code.
                                Country(
                                    code = "",
                                    name = "",
                                    worldRegion = "",
                                    mapIcon = DrawableRes.emptyCountryMap,
                                )
                            }
                    },
                    partnerInfo = partnerInfo
                )
            }

    /**
     * Only partner info is mapped here; the caller has already mapped the document types and
     * countries.
     */
    private fun buildLoadingData(
        documentTypes: List<IdentificationFlow>,
        countriesList: List<Country>,
        partnerInfo: PartnerInfoDTO
    ) = InitialLoadingDataViewModel(
        documentTypes = documentTypes,
        partnerInfo = PartnerInfoMapper.mapToPartnerInfo(partnerInfo),
        countriesList = countriesList,
    )

}
