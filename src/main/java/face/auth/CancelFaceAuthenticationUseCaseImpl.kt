/*
 * Cancels a face authentication session by wrapping the token in a FaceAuthToken and sending it
 * through ApiService.cancelFaceAuthentication. The Single comes straight from the service, with no
 * threading or retry added here.
 */
package face.auth

import app.network.ApiService
import io.reactivex.rxjava3.core.Single
import com.gallaza.gallazaSdk.faceauthentication.domain.models.FaceAuthToken
import okhttp3.ResponseBody

class CancelFaceAuthenticationUseCaseImpl(
    private var apiService: ApiService
) : CancelFaceAuthenticationUseCase {

    override fun cancel(authToken: String): Single<ResponseBody> {
        return apiService.cancelFaceAuthentication(FaceAuthToken(authToken))
    }

}
