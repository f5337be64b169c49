/*
 * Sends a face matching request through ApiService.matchFace and adds an authorization header
 * built from the current session's auth token. The response Single is returned as the service
 * gives it.
 */
package face.auth

import app.gallaza.state.GallazaSessionStore
import app.network.ApiService
import io.reactivex.rxjava3.core.Single
import com.gallaza.gallazaSdk.faceauthentication.domain.models.FaceMatchingAuthenticationResponse
import com.gallaza.gallazaSdk.faceauthentication.domain.models.FaceMatchingRequestBody
import upload.AuthHeaders

internal class FaceMatchingUseCaseImpl(
    private val faceAuthenticationFaceAuthApiService: ApiService,
    private val storeUserDetails: GallazaSessionStore
) : FaceMatchingUseCase {

    override fun matchFace(
        faceMatchingRequestBody: FaceMatchingRequestBody
    ): Single<FaceMatchingAuthenticationResponse> {

        // The token is read from the session store on every call rather than once at construction,
        // so a token replaced later is still used.
        val authToken = storeUserDetails.settings.authToken
        return faceAuthenticationFaceAuthApiService.matchFace(
            faceMatchingRequestBody,
            AuthHeaders.authorizationHeader(
                authToken
            )
        )
    }

}
