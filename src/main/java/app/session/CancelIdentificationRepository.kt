package app.session

import com.gallaza.gallazaSdk.idenfycore.networking.models.requestBodies.AuthTokenRequest
import okhttp3.ResponseBody
import io.reactivex.rxjava3.core.Single

interface CancelIdentificationRepository {

    /**
     * Emits an ResponseBody, so callers learn only whether the call succeeded or failed.
     */
    fun cancelIdentification(authToken: AuthTokenRequest): Single<ResponseBody>

}
