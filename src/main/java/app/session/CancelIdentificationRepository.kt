package app.session

import com.gallaza.gallazaSdk.idenfycore.networking.models.requestBodies.AuthTokenRequest
import okhttp3.ResponseBody as EmptyResponse
import rx.Observable

internal interface CancelIdentificationRepository {

    /**
     * Emits an EmptyResponse, so callers learn only whether the call succeeded or failed.
     */
    fun cancelIdentification(authToken: AuthTokenRequest): Observable<EmptyResponse>

}
