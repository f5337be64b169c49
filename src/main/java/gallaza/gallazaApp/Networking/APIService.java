/*
 * Retrofit declarations for JSON POST calls. The redirect-URL endpoint is exposed twice, once as a
 * Call and once as an RxJava Observable. A string map is posted to token/string to get a
 * SixDigitsResponse.
 */
package gallaza.gallazaApp.Networking;

import io.reactivex.rxjava3.core.Observable;

import com.gallaza.gallazaSdk.idenfycore.networking.models.requestBodies.AuthTokenRequest;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

import com.gallaza.gallazaSdk.idenfycore.networking.models.responseBodies.URLResponse;

import java.util.Map;

public interface APIService {
    @POST("identification/get/redirect-url")
    @Headers("Content-Type: application/json")
    Call<URLResponse> redirectToURL (@Body AuthTokenRequest scanRef);

    @POST("identification/get/redirect-url")
    @Headers("Content-Type: application/json") Observable<URLResponse> redirectToURLObservable(@Body AuthTokenRequest scanRef);

    /**
     * The map is serialized as the JSON request body, with its keys sent as given.
     */
    @POST("token/string")
    @Headers( "Content-Type: application/json")
    Observable<SixDigitsResponse> getTokenFromSixDigits(@Body Map<String, String> sixDigitToken);
}
