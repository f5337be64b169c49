/*
 * Picks the back-navigation target from the session state: country selection when the issuing
 * country was not skipped, otherwise document selection unless it was skipped, otherwise the
 * camera session.
 */
package gallaza.identification

import app.session4.SessionState
import com.gallaza.gallazaSdk.api.models.IssuingCountrySkippedEnum
import com.gallaza.gallazaSdk.identificationresults.domain.models.HandleBackActionFromIdentificationResultsEnum

class BackActionHandlerImpl(private var userDetailsService: SessionState?) : BackActionHandler {

    override fun getBackAction(): HandleBackActionFromIdentificationResultsEnum {
        return when {
            userDetailsService?.issuingCountrySkippedState == IssuingCountrySkippedEnum.IssuingCountryNotSkipped -> HandleBackActionFromIdentificationResultsEnum.NavigateToCountrySelection
            // A null session also lands here, since null != true.
            userDetailsService?.isDocumentSelectionSkipped() != true -> HandleBackActionFromIdentificationResultsEnum.NavigateToDocumentSelection
            else -> HandleBackActionFromIdentificationResultsEnum.NavigateToCameraSession
        }
    }

}
