package face.auth

import rx.Observable
import okhttp3.ResponseBody as EmptyResponse

interface ErrorFaceAuthenticationUseCase {

    /**
     * Tells the server that face authentication failed for this token.
     */
    fun reportError(
        token: String
    ): Observable<EmptyResponse>

}
