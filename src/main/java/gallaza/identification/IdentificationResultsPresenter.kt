package gallaza.identification

import com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult.AuthenticationResultResponseInternal
import com.gallaza.gallazaSdk.identificationresults.domain.models.IdentificationResultResponse
import documents.IdentificationFlow
import streams.IdentificationResultStream

interface IdentificationResultsPresenter {
    fun onStart()
    fun onStop()
    /**
     * Takes null, so a caller can detach its listener.
     */
    fun setListener(listener: IdentificationFlow?)

    fun handleAuthenticationResult(authenticationResult: AuthenticationResultResponseInternal)

    /**
     * Results come as a stream rather than a single value.
     */
    fun getIdentificationResults(): IdentificationResultStream<IdentificationResultResponse>

    fun reset()
}
