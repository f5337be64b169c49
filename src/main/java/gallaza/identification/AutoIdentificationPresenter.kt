/*
 * Maps each URL response into an automatic identification status, keeps it in
 * mappedIdentificationResult and passes it on to the status listener.
 */
package gallaza.identification

import com.gallaza.gallazaSdk.api.response.AutoIdentificationStatus
import com.gallaza.gallazaSdk.idenfycore.networking.models.responseBodies.URLResponse
import identification2.AutoIdentificationStatusListener
import mappers.AutoIdentificationStatusMapper

class AutoIdentificationPresenter(
    private val updateIdentificationStatusAutoAfterResultsUseCase: AutoIdentificationStatusListener,
) {

    /**
     * This lateinit property throws if it is read before the first handleUrlResponse call.
     */
    lateinit var mappedIdentificationResult: AutoIdentificationStatus

    fun handleUrlResponse(urlResponse: URLResponse) {
        mappedIdentificationResult = AutoIdentificationStatusMapper.map(urlResponse)
        updateIdentificationStatusAutoAfterResultsUseCase.onAutoIdentificationStatus(mappedIdentificationResult)
    }
}
