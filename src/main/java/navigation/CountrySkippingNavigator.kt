/*
 * Chooses the next screen for the country-skipping flow from session state, checked in a fixed
 * order: first whether the issuing country was skipped, then the redirect state derived from the
 * country list, then the partner's document-selection flag.
 */
package navigation

import com.gallaza.gallazaSdk.api.models.IssuingCountrySkippedEnum
import com.gallaza.gallazaSdk.navigation.domain.models.CountrySkippingNavigationEnum
import identification.result.toRedirectState
import identification.result.RedirectModelState
import app.session4.SessionState as UserDetailsService

class CountrySkippingNavigator(
    private val identificationUserDetailsService: UserDetailsService,
) {
    fun resolveNavigation(): CountrySkippingNavigationEnum {
        return when (identificationUserDetailsService.issuingCountrySkippedState) {
            // Only a skipped country with a single redirect model avoids country selection, and
            // the partner flag then picks document selection or going straight to the camera.
            IssuingCountrySkippedEnum.IssuingCountrySkipped ->
                when (identificationUserDetailsService.countryList.toRedirectState()) {
                    is RedirectModelState.SingleRedirectModel ->
                        if (identificationUserDetailsService.partnerInfo.isShowDocumentSelection) {
                            CountrySkippingNavigationEnum.NavigateToDocumentSelection
                        } else {
                            CountrySkippingNavigationEnum.NavigateToCameraForAnalyzation
                        }

                    // An empty redirect model sends the user to country selection even though the
                    // country was marked as skipped.
                    RedirectModelState.EmptyRedirectModel -> CountrySkippingNavigationEnum.NavigateToCountrySelection
                }

            IssuingCountrySkippedEnum.IssuingCountryNotSkipped -> CountrySkippingNavigationEnum.NavigateToCountrySelection
        }
    }
}
