package face.auth

import rx.Observable
import okhttp3.ResponseBody as EmptyResponse

interface CancelFaceAuthenticationUseCase {

    /**
     * Asks the server to cancel the face authentication session tied to this token.
     */
    fun cancel(authToken: String): Observable<EmptyResponse>

}
