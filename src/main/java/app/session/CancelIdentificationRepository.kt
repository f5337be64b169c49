package app.session

import com.gallaza.gallazaSdk.idenfycore.networking.models.requestBodies.AuthTokenRequest
import okhttp3.ResponseBody as EmptyResponse
import io.reactivex.rxjava3.core.Single

interface CancelIdentificationRepository {

    /**
     * Emits an EmptyResponse, so callers learn only whether the call succeeded or failed.
     */
    fun cancelIdentification(authToken: AuthTokenRequest): Single<EmptyResponse>

}
