package face.auth

import rx.Observable
import http.EmptyResponse

interface ErrorFaceAuthenticationUseCase {

    /**
     * Tells the server that face authentication failed for this token.
     */
    fun reportError(
        token: String
    ): Observable<EmptyResponse>

}
