/*
 * Starts processing by wrapping the auth token in a request body and returning the API service's
 * Single as is, leaving subscription and errors to the caller.
 */
package gallaza.identification

import com.gallaza.gallazaSdk.idenfycore.networking.models.requestBodies.AuthTokenRequest
import com.gallaza.gallazaSdk.identificationresults.domain.models.StartProcessingResponseModel
import com.gallaza.gallazaSdk.networking.domain.utils.apiservies.APIService
import io.reactivex.rxjava3.core.Single

class ProcessingStarter(private val apiService: APIService) {
    fun startProcessing(authToken: String): Single<StartProcessingResponseModel> {
        return apiService.startProcessObservable(AuthTokenRequest(authToken))
    }
}
