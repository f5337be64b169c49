package gallaza.identification

import com.gallaza.gallazaSdk.idenfycore.networking.models.requestBodies.AuthTokenRequest
import com.gallaza.gallazaSdk.identificationresults.domain.models.StartProcessingResponseModel
import com.gallaza.gallazaSdk.networking.domain.utils.apiservies.APIService
import reactive.RxObservable

internal class ProcessingStarter(private val apiService: APIService) {
    fun startProcessing(authToken: String): RxObservable<StartProcessingResponseModel> {
        // The token goes in the request body, not in an authorization header.
        return apiService.startProcessObservable(AuthTokenRequest(authToken))
    }
}
