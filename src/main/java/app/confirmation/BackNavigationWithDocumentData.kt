/*
 * Chooses the back target from the confirmation view, taking document processing into account.
 * When document selection was shown or the processing state is enabled, it runs the full check
 * order that BackNavigationByUserDetails uses. Otherwise it leaves out the document-selection
 * check and starts at the issuing country.
 */
package app.confirmation

import app.processing.ProcessingState
import app.session4.SessionState
import com.gallaza.gallazaSdk.api.models.IssuingCountrySkippedEnum.IssuingCountryNotSkipped
import com.gallaza.gallazaSdk.features.confirmation.domain.models.BackNavigationFromConfirmationViewEnum
import com.gallaza.gallazaSdk.features.confirmation.domain.models.BackNavigationFromConfirmationViewEnum.CloseSDK
import com.gallaza.gallazaSdk.features.confirmation.domain.models.BackNavigationFromConfirmationViewEnum.NavigateToCountrySelection
import com.gallaza.gallazaSdk.features.confirmation.domain.models.BackNavigationFromConfirmationViewEnum.NavigateToDocumentSelection
import com.gallaza.gallazaSdk.features.confirmation.domain.models.BackNavigationFromConfirmationViewEnum.NavigateToProviderSelection
import com.gallaza.gallazaSdk.features.confirmation.domain.models.BackNavigationFromConfirmationViewEnum.NavigateToQuestionnaire

class BackNavigationWithDocumentData(
    private val identificationUserDetails: SessionState,
    private val storeDocumentAnalyzationData: ProcessingState,
) : BackNavigationProvider {

    override fun getBackNavigation(): BackNavigationFromConfirmationViewEnum {
        // Either flag alone is enough to make document selection a possible back target.
        return if (identificationUserDetails.isDocumentSelectionShown() ||
            storeDocumentAnalyzationData.isEnabled()
        ) {
            // The rest of this branch repeats the chain in the else branch, so a change to the
            // order belongs in both.
            if (identificationUserDetails.isDocumentSelectionSkipped().not()) {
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
                            CloseSDK
                        }
                    }
                }
            }
        } else {
            // Example: selection not shown, processing disabled and document selection not skipped
            // still lands here. The result is country selection when the country was not skipped,
            // never document selection.
            if (identificationUserDetails.issuingCountrySkippedState == IssuingCountryNotSkipped) {
                NavigateToCountrySelection
            } else {
                if (identificationUserDetails.partnerInfo.providerSelectionRequired) {
                    NavigateToProviderSelection
                } else {
                    if (identificationUserDetails.partnerInfo.isQuestionnaireRequired) {
                        NavigateToQuestionnaire
                    } else {
                        // Reached only when the country was skipped and neither provider selection
                        // nor questionnaire is required.
                        CloseSDK
                    }
                }
            }
        }
    }

}
