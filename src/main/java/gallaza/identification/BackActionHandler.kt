/*
 * Declares how the target of a back action from identification results is chosen.
 */
package gallaza.identification

import com.gallaza.gallazaSdk.identificationresults.domain.models.HandleBackActionFromIdentificationResultsEnum

internal interface BackActionHandler {
    fun getBackAction(): HandleBackActionFromIdentificationResultsEnum
}
