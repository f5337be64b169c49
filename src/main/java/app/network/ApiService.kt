/*
 * Declares the face authentication calls as Retrofit endpoints. Each one is a JSON POST relative
 * to the client's base URL and returns an RxJava Single that emits one response. Two calls take an
 * Authorization header, and the rest send only a body.
 */
package app.network

import com.gallaza.gallazaSdk.core.domain.models.SdkVersionModel
import com.gallaza.gallazaSdk.faceauthentication.domain.models.FaceAuthToken
import com.gallaza.gallazaSdk.faceauthentication.domain.models.FaceAuthenticationRequestBody
import com.gallaza.gallazaSdk.faceauthentication.domain.models.FaceAuthenticationTokenTypeResponse
import com.gallaza.gallazaSdk.faceauthentication.domain.models.FaceMatchingAuthenticationResponse
import com.gallaza.gallazaSdk.faceauthentication.domain.models.FaceMatchingRequestBody
import com.gallaza.gallazaSdk.faceauthentication.domain.models.LivenessAuthenticationResponse
import io.reactivex.rxjava3.core.Single
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * The face authentication calls.
 */
interface ApiService {
    @POST("facial-authentication/token-info")
    @Headers("Content-Type: application/json")
    fun fetchTokenInfo(@Body body: FaceAuthToken): Single<FaceAuthenticationTokenTypeResponse>

    /**
     * Device info passes the auth value in its Authorization header and gets the raw ResponseBody
     * back, unparsed.
     */
    @POST("liveliness/device-info")
    @Headers("Content-Type: application/json")
    fun setDeviceInfo(
        @Body sdkVersionModel: SdkVersionModel,
        @Header("Authorization") authorization: String
    ): Single<ResponseBody>

    /**
     * Authentication takes no Authorization header, only the request body.
     */
    @POST("liveliness/authenticate/v3")
    @Headers("Content-Type: application/json")
    fun authenticateFace(@Body body: FaceAuthenticationRequestBody): Single<LivenessAuthenticationResponse>

    /**
     * Face matching, like device info, needs the caller to pass the Authorization value.
     */
    @POST("liveliness/authenticate/face-matching")
    @Headers("Content-Type: application/json")
    fun matchFace(
        @Body body: FaceMatchingRequestBody,
        @Header("Authorization") authorization: String
    ): Single<FaceMatchingAuthenticationResponse>

    /**
     * Cancel and error both send the same FaceAuthToken body as token-info and return the raw
     * ResponseBody.
     */
    @POST("facial-authentication/cancel")
    @Headers("Content-Type: application/json")
    fun cancelFaceAuthentication(@Body body: FaceAuthToken): Single<ResponseBody>

    @POST("facial-authentication/error")
    @Headers("Content-Type: application/json")
    fun errorFaceAuthentication(@Body body: FaceAuthToken): Single<ResponseBody>
}
