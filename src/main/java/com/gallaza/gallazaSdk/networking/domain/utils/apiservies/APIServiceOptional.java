/*
 * Declares two more Retrofit calls for liveness, one for verification and one for enrollment. Each
 * posts a JSON body and returns a Single that emits the parsed reply or an error. Neither path has
 * a leading slash, so both are appended to the base URL's path.
 */
package com.gallaza.gallazaSdk.networking.domain.utils.apiservies;

import io.reactivex.rxjava3.core.Single;

import com.gallaza.gallazaSdk.idenfycore.networking.models.requestBodies.LivenessCheck;
import com.gallaza.gallazaSdk.liveness.domain.model.LivenessCheckResponseModel;
import com.gallaza.gallazaSdk.liveness.idcheck.data.models.LivenessEnrollmentModel;
import com.gallaza.gallazaSdk.liveness.idcheck.domain.models.LivenessEnrollmentResponseModel;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface APIServiceOptional {

    @Headers({"Content-Type: application/json"})
    @POST("liveliness/verify/v3")
    Single<LivenessCheckResponseModel> checkLiveliness(@Body LivenessCheck livenessCheck);

    @POST("liveliness/enrollment/v3")
    @Headers({"Content-Type: application/json"})
    Single<LivenessEnrollmentResponseModel> enrollUserLiveness(@Body LivenessEnrollmentModel livenessEnrollmentModel);
}
