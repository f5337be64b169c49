/*
 * Reports a face authentication error by sending the token, together with the device id, through
 * ApiService.errorFaceAuthentication.
 */
package face.auth

import app.network.ApiService
import io.reactivex.rxjava3.core.Single
import com.gallaza.gallazaSdk.faceauthentication.domain.models.FaceAuthToken
import okhttp3.ResponseBody
import device.DeviceInfoProvider

class ErrorFaceAuthenticationUseCaseImpl(private var apiService: ApiService) :
    ErrorFaceAuthenticationUseCase {

    override fun reportError(
        token: String
    ): Single<ResponseBody> {
        // The logs map always carries exactly one entry, "deviceId", which is read from
        // DeviceInfoProvider each time an error is reported.
        val authTokenRequest = FaceAuthToken(
            token = token,
            logs = mapOf("deviceId" to DeviceInfoProvider.instance.get().deviceId())
        )
        return apiService.errorFaceAuthentication(authTokenRequest)
    }

}
