package face.auth

import app.network.ApiService
import rx.Observable
import com.gallaza.gallazaSdk.faceauthentication.domain.models.FaceAuthToken
import okhttp3.ResponseBody as EmptyResponse
import device.DeviceInfoProvider

class ErrorFaceAuthenticationUseCaseImpl(private var apiService: ApiService) :
    ErrorFaceAuthenticationUseCase {

    override fun reportError(
        token: String
    ): Observable<EmptyResponse> {
        val authTokenRequest = FaceAuthToken(
            authToken = token,
            deviceId = DeviceInfoProvider.instance.get().deviceId()
        )
        return apiService.errorFaceAuthentication(authTokenRequest)
    }

}
