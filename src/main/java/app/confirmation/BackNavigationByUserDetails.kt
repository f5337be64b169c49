/*
 * Decides where a back press on the confirmation view leads, using only the session state. Checks
 * run in a fixed order and the first one that holds picks the target: document selection not
 * skipped, then issuing country not skipped, then provider selection required, then questionnaire
 * required. If none holds, the SDK is closed.
 */
package app.confirmation

import app.session4.SessionState
import com.gallaza.gallazaSdk.api.models.IssuingCountrySkippedEnum.IssuingCountryNotSkipped
import com.gallaza.gallazaSdk.features.confirmation.domain.models.BackNavigationFromConfirmationViewEnum
import com.gallaza.gallazaSdk.features.confirmation.domain.models.BackNavigationFromConfirmationViewEnum.CloseSDK
import com.gallaza.gallazaSdk.features.confirmation.domain.models.BackNavigationFromConfirmationViewEnum.NavigateToCountrySelection
import com.gallaza.gallazaSdk.features.confirmation.domain.models.BackNavigationFromConfirmationViewEnum.NavigateToDocumentSelection
import com.gallaza.gallazaSdk.features.confirmation.domain.models.BackNavigationFromConfirmationViewEnum.NavigateToProviderSelection
import com.gallaza.gallazaSdk.features.confirmation.domain.models.BackNavigationFromConfirmationViewEnum.NavigateToQuestionnaire

class BackNavigationByUserDetails(
    private val identificationUserDetails: SessionState,
) : BackNavigationSource {

    override fun getBackNavigation(): BackNavigationFromConfirmationViewEnum {
        // Document selection takes priority whenever it was not skipped, whatever the country and
        // partner flags say.
        return if (identificationUserDetails.isDocumentSelectionSkipped().not()) {
            NavigateToDocumentSelection
        } else {
            if (identificationUserDetails.issuingCountrySkippedState == IssuingCountryNotSkipped) {
                NavigateToCountrySelection
            } else {
                if (identificationUserDetails.partnerInfo.providerSelectionRequired) {
                    NavigateToProviderSelection
                } else {
                    if (identificationUserDetails.partnerInfo.isQuestionnaireRequired) {
                        NavigateToQuestionnaire
                    } else {
                        // Example: document selection and country both skipped, no provider
                        // selection and no questionnaire, so the SDK closes.
                        CloseSDK
                    }
                }
            }
        }
    }

}
