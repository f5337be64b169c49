/*
 * Implements cancellation by passing the auth token request straight to
 * APIService.cancelIdentification and returning its Single unchanged, with no retry, mapping or
 * logging added here.
 */
package app.session

import com.gallaza.gallazaSdk.idenfycore.networking.models.requestBodies.AuthTokenRequest
import com.gallaza.gallazaSdk.networking.domain.utils.apiservies.APIService
import okhttp3.ResponseBody
import io.reactivex.rxjava3.core.Single

internal class CancelIdentificationRepositoryImpl(
    private val apiService: APIService
) : CancelIdentificationRepository {

    override fun cancelIdentification(authToken: AuthTokenRequest): Single<ResponseBody> =
        apiService.cancelIdentification(authToken)

}
