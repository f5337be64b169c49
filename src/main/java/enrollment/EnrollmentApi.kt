/*
 * Retrofit declarations of two POST calls. Each returns an RxJava Single that emits the parsed
 * response body once or fails.
 */
package enrollment

import com.gallaza.gallazaSdk.liveness.idcheck.data.models.IdCheckResponseBody
import com.gallaza.gallazaSdk.liveness.idcheck.data.models.LivenessEnrollmentModel
import com.gallaza.gallazaSdk.liveness.idcheck.domain.models.LivenessEnrollmentResponseModel
import io.reactivex.rxjava3.core.Single
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * Liveness enrollment and the ID check's ID scan.
 */
interface EnrollmentApi {
    /**
     * The model is serialized into the request body, and the header declares JSON.
     */
    @POST("liveliness/enrollment/v3")
    @Headers("Content-Type: application/json")
    fun enrollUserLiveness(@Body livenessEnrollmentModel: LivenessEnrollmentModel): Single<LivenessEnrollmentResponseModel>

    /**
     * There is no header here: the caller's RequestBody supplies its own media type.
     */
    @POST("liveliness/verify-id/v3")
    fun verifyId(@Body requestBody: RequestBody): Single<IdCheckResponseBody>
}
