/*
 * Maps the current session state to a back-navigation target for the camera session, implementing
 * the back-action contract. The resolver stores nothing itself and reads only flags from the
 * injected session state, so its answer reflects that state at the moment of each call.
 */
package app.upload

import app.session4.SessionState
import com.gallaza.gallazaSdk.api.models.IssuingCountrySkippedEnum
import com.gallaza.gallazaSdk.camerasession.commoncamerasession.domain.model.event.HandleBackActionFromCameraSessionEnum
import com.gallaza.gallazaSdk.camerasession.commoncamerasession.domain.model.event.HandleBackActionFromCameraSessionEnum.CloseSDK
import com.gallaza.gallazaSdk.camerasession.commoncamerasession.domain.model.event.HandleBackActionFromCameraSessionEnum.NavigateToConfirmationView
import com.gallaza.gallazaSdk.camerasession.commoncamerasession.domain.model.event.HandleBackActionFromCameraSessionEnum.NavigateToCountrySelection
import com.gallaza.gallazaSdk.camerasession.commoncamerasession.domain.model.event.HandleBackActionFromCameraSessionEnum.NavigateToDocumentSelection
import com.gallaza.gallazaSdk.camerasession.commoncamerasession.domain.model.event.HandleBackActionFromCameraSessionEnum.NavigateToProviderSelection
import com.gallaza.gallazaSdk.camerasession.commoncamerasession.domain.model.event.HandleBackActionFromCameraSessionEnum.NavigateToQuestionnaire

internal class BackActionResolver(
    private val identificationUserDetailsService: SessionState,
) : BackActionProvider {

    /**
     * Tries earlier onboarding screens in priority order and returns the first that applies, so an
     * earlier true flag hides every later one; both branches share the first three checks.
     */
    override fun getBackAction(): HandleBackActionFromCameraSessionEnum {
        val backAction: HandleBackActionFromCameraSessionEnum

        // Only when document selection was shown can the user go back to it or to a single-view
        // confirmation; otherwise the fallback after country selection is closing the SDK.
        if (identificationUserDetailsService.isDocumentSelectionShown()) {
            backAction =
                if (identificationUserDetailsService.partnerInfo.isQuestionnaireRequired) {
                    NavigateToQuestionnaire
                } else if (identificationUserDetailsService.partnerInfo
                        .providerSelectionRequired
                ) {
                    NavigateToProviderSelection
                } else if (identificationUserDetailsService.issuingCountrySkippedState == IssuingCountrySkippedEnum.IssuingCountryNotSkipped) {
                    NavigateToCountrySelection
                } else if (!identificationUserDetailsService.isDocumentSelectionSkipped()) {
                    NavigateToDocumentSelection
                } else if (identificationUserDetailsService.isSingleViewOnboarding()) {
                    // Example: document selection shown, no questionnaire or provider selection,
                    // country skipped, document selection skipped and single-view onboarding on
                    // gives NavigateToConfirmationView; with single-view off it gives CloseSDK.
                    NavigateToConfirmationView
                } else {
                    CloseSDK
                }
        } else {
            backAction =
                if (identificationUserDetailsService.partnerInfo.isQuestionnaireRequired) {
                    NavigateToQuestionnaire
                } else if (identificationUserDetailsService.partnerInfo
                        .providerSelectionRequired
                ) {
                    NavigateToProviderSelection
                } else if (identificationUserDetailsService.issuingCountrySkippedState == IssuingCountrySkippedEnum.IssuingCountryNotSkipped) {
                    NavigateToCountrySelection
                } else {
                    CloseSDK
                }
        }

        return backAction
    }

}
