/*
 * Decides where to go after document selection, reading the same session state in the same order
 * as the country-skipping navigator: the skipped flag first, then the redirect state from the
 * country list, then partner flags. Only the single-redirect case looks at the partner settings.
 */
package navigation

import com.gallaza.gallazaSdk.api.models.IssuingCountrySkippedEnum
import com.gallaza.gallazaSdk.navigation.domain.models.NavigationFromDocumentSelectionEnum
import identification.result.toRedirectState
import identification.result.RedirectModelState
import app.session4.SessionState as UserDetailsService

internal class DocumentSelectionNavigator(
    private val identificationUserDetailsService: UserDetailsService,
) {
    fun resolveNavigation(): NavigationFromDocumentSelectionEnum {
        return when (identificationUserDetailsService.issuingCountrySkippedState) {
            IssuingCountrySkippedEnum.IssuingCountrySkipped ->
                when (identificationUserDetailsService.countryList.toRedirectState()) {
                    is RedirectModelState.SingleRedirectModel -> {
                        // Provider selection takes priority over the questionnaire. When the
                        // partner requires neither, the result is CloseSDK, which ends the flow
                        // instead of moving to another screen.
                        if (identificationUserDetailsService.partnerInfo.providerSelectionRequired) {
                            NavigationFromDocumentSelectionEnum.NavigateToProviderSelection
                        } else if (identificationUserDetailsService.partnerInfo.isQuestionnaireRequired) {
                            NavigationFromDocumentSelectionEnum.NavigateToQuestionnaire
                        } else {
                            NavigationFromDocumentSelectionEnum.CloseSDK
                        }
                    }

                    // Both an empty redirect model and a country that was not skipped lead back to
                    // country selection.
                    RedirectModelState.EmptyRedirectModel
                    -> NavigationFromDocumentSelectionEnum.NavigateToCountrySelection
                }

            IssuingCountrySkippedEnum.IssuingCountryNotSkipped
            -> NavigationFromDocumentSelectionEnum.NavigateToCountrySelection
        }
    }
}
