/*
 * Declares the REST calls the SDK makes as a Retrofit interface, each method returning an RxJava
 * Single or Observable that performs one HTTP exchange when subscribed. Most calls send a JSON
 * body such as AuthTokenRequest, and a few GETs pass authToken as a query parameter. The
 * questionnaire and privacy-policy calls take an Authorization header instead. Multipart uploads
 * and the template file download take their full target address through @Url rather than a fixed
 * path. Relative paths are resolved against the Retrofit base URL, and whether a path starts with
 * a slash changes how that resolution works.
 */
package com.gallaza.gallazaSdk.networking.domain.utils.apiservies;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;

import com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult.AuthenticationResultResponseInternalDTO;
import com.gallaza.gallazaSdk.backgrounduploading.domain.models.BackgroundPhotosRequestModel;
import com.gallaza.gallazaSdk.camerasession.commoncamerasession.domain.model.PhotoUploadResultModel;
import com.gallaza.gallazaSdk.core.domain.models.SdkVersionModel;
import com.gallaza.gallazaSdk.core.domain.models.GarreTecBundleResponse;
import com.gallaza.gallazaSdk.countriesselection.domain.model.CountryDTO;
import com.gallaza.gallazaSdk.errorhandling.domain.models.ErrorReportModel;
import com.gallaza.gallazaSdk.features.privacypolicy.domain.models.SubmitPrivacyPolicy;
import com.gallaza.gallazaSdk.features.questionnaire.domain.models.QuestionnaireList;
import com.gallaza.gallazaSdk.features.questionnaire.domain.models.QuestionnaireSubmissionModel;
import com.gallaza.gallazaSdk.idenfycore.models.documentTypeData.DocumentDataAfterAnalyzationDTO;
import com.gallaza.gallazaSdk.idenfycore.models.documentTypeData.DocumentTypeDTO;
import com.gallaza.gallazaSdk.idenfycore.networking.models.requestBodies.AuthTokenRequest;
import com.gallaza.gallazaSdk.idenfycore.networking.models.requestBodies.CountrySetRequest;
import com.gallaza.gallazaSdk.idenfycore.networking.models.requestBodies.DocumentTypeRequest;
import com.gallaza.gallazaSdk.idenfycore.networking.models.requestBodies.PdfUploadModel;
import com.gallaza.gallazaSdk.idenfycore.networking.models.requestBodies.PresignedUrlModel;
import com.gallaza.gallazaSdk.idenfycore.networking.models.requestBodies.S3RequestData;
import com.gallaza.gallazaSdk.idenfycore.networking.models.requestBodies.SetDeviceTypeForAPI;
import com.gallaza.gallazaSdk.idenfycore.networking.models.requestBodies.StreamPost;
import com.gallaza.gallazaSdk.idenfycore.networking.models.responseBodies.PartnerInfoDTO;
import com.gallaza.gallazaSdk.idenfycore.networking.models.responseBodies.URLResponse;
import com.gallaza.gallazaSdk.identificationresults.domain.models.StartProcessingResponseModel;
import com.gallaza.gallazaSdk.liveness.data.models.LivelinessLicenseDTO;
import com.gallaza.gallazaSdk.liveness.idcheck.data.models.LivenessSessionTokenResponseDTO;
import com.gallaza.gallazaSdk.nfcreading.data.models.NFCReadingKeyValuesModelDTO;
import com.gallaza.gallazaSdk.nfcreading.domain.models.NFCDataModel;
import com.gallaza.gallazaSdk.nfcreading.domain.models.NFCReadingFailedRequestModel;
import com.gallaza.gallazaSdk.providerselection.domain.models.MFASubmissionModel;
import com.gallaza.gallazaSdk.providerselection.domain.models.ProviderCredentials;
import com.gallaza.gallazaSdk.providerselection.domain.models.ProviderListDTO;
import com.gallaza.gallazaSdk.providerselection.domain.models.MiraliaMFAResponse;
import com.gallaza.gallazaSdk.providerselection.domain.models.MiraliaStatusResponse;

import retrofit2.Response;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.PUT;
import retrofit2.http.PartMap;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public interface APIService {


    /**
     * A Single typed as the bare body emits the parsed body, or a single error. With the Retrofit
     * RxJava adapter, a non-2xx reply surfaces as an HttpException error.
     */
    @POST("identification/get/result")
    @Headers({"Content-Type: application/json"})
    Single<AuthenticationResultResponseInternalDTO> checkAuthenticationStatusObservable(@Body AuthTokenRequest authTokenRequest);

    /**
     * ResponseBody is handed back unparsed. OkHttp expects a received ResponseBody to be closed so
     * that its connection can be released.
     */
    @POST("token/start-session")
    @Headers({"Content-Type: application/json"})
    Single<ResponseBody> startSessionObservable(@Body AuthTokenRequest authTokenRequest);

    @POST("identification/start-process")
    @Headers({"Content-Type: application/json"})
    Single<StartProcessingResponseModel> startProcessObservable(@Body AuthTokenRequest authTokenRequest);

    /**
     * A leading slash makes Retrofit resolve the path from the host root, dropping any path
     * segment of the base URL. Paths without it, like the ones above, are appended to the base
     * URL's path.
     */
    @POST("/identification/cancel")
    @Headers({"Content-Type: application/json"})
    Single<ResponseBody> cancelIdentification(@Body AuthTokenRequest authTokenRequest);

    /**
     * Accept-Language is fixed to en on every call rather than following the device locale.
     */
    @GET("identification/list/country")
    @Headers({"Accept-Language: en"})
    Single<List<CountryDTO>> getCountryList(@Query("authToken") String authToken);

    /**
     * The token travels in the query string here, as in getCountryList and the next call, instead
     * of in a JSON body.
     */
    @GET("document/list-v3")
    Single<List<DocumentTypeDTO>> getDocumentsTypes(@Query("authToken") String authToken);

    @GET("document/get-v2")
    Single<DocumentDataAfterAnalyzationDTO> getDocumentDataAfterAnalyzation(@Query("authToken") String authToken);

    @POST("identification/set/country")
    @Headers({"Content-Type: application/json"})
    Single<ResponseBody> setIssuingCountryObservable(@Body CountrySetRequest countrySetRequest);

    @POST("document/set")
    @Headers({"Content-Type: application/json"})
    Single<ResponseBody> setDocumentTypeObservable(@Body DocumentTypeRequest documentTypeRequest);

    @POST("identification/get/redirect-url")
    @Headers({"Content-Type: application/json"})
    Single<URLResponse> getRedirectUrlResponse(@Body AuthTokenRequest authTokenRequest);

    /**
     * The same SetDeviceTypeForAPI type serves as both the request body and the parsed reply.
     */
    @POST("identification/set/platform")
    @Headers({"Content-Type: application/json"})
    Single<SetDeviceTypeForAPI> setDeviceTypeForAPI(@Body SetDeviceTypeForAPI setDeviceTypeForAPI);

    @POST("liveliness/session-token/v3")
    @Headers({"Content-Type: application/json"})
    Single<LivenessSessionTokenResponseDTO> getSessionTokenLiveness(@Body AuthTokenRequest authTokenRequest);

    /**
     * Takes no arguments, so this declaration attaches no token or body.
     */
    @GET("liveliness/license/mobile")
    Single<LivelinessLicenseDTO> getLivelinessLicense();

    @POST("identification/set-sdk-versions")
    @Headers({"Content-Type: application/json"})
    Single<ResponseBody> setSdkVersion(@Body SdkVersionModel sdkVersionModel);

    /**
     * Wrapping in Response means a non-2xx status does not error the Single, so the caller must
     * read and check the status code itself. Each map entry becomes one multipart part named by
     * its key. The second argument is the complete target URL, and Connection: close asks the
     * server to drop the connection after replying.
     */
    @Headers({"Connection: close"})
    @Multipart
    @POST
    Single<Response<ResponseBody>> uploadPhotoToS3(@PartMap Map<String, RequestBody> data, @Url String part);

    /**
     * Has the same multipart shape as uploadPhotoToS3 but without the Connection header. The imei
     * argument is used as the whole request URL.
     */
    @Multipart
    @POST
    Single<Response<ResponseBody>> streamBackgroundPhotosObservable(@PartMap Map<String, RequestBody> requestBodyMap, @Url String imei);

    /**
     * Both this and getS3UploadDataForStream send S3RequestData and return a PresignedUrlModel;
     * they differ only in the server path.
     */
    @POST("storage/url/upload-v2")
    @Headers({"Content-Type: application/json"})
    Single<PresignedUrlModel> getS3UploadDataForUpload(@Body S3RequestData s3RequestData);

    @POST("storage/url/stream-v2")
    @Headers({"Content-Type: application/json"})
    Single<PresignedUrlModel> getS3UploadDataForStream(@Body S3RequestData s3RequestData);

    /**
     * This and streamPhotoNewObservable share the StreamPost body and the PhotoUploadResultModel
     * reply, mirroring the pair of URL requests above.
     */
    @POST("storage/store/upload-v2")
    @Headers({"Content-Type: application/json"})
    Single<PhotoUploadResultModel> streamUploadPhotoNewObservable(@Body StreamPost streamPost);

    @POST("storage/store/stream-v2")
    @Headers({"Content-Type: application/json"})
    Single<PhotoUploadResultModel> streamPhotoNewObservable(@Body StreamPost streamPost);

    @POST("partner/info")
    @Headers({"Content-Type: application/json"})
    Single<PartnerInfoDTO> getPartnerInfo(@Body AuthTokenRequest authTokenRequest);

    @POST("/storage/store/pdf-v2")
    @Headers({"Content-Type: application/json"})
    Single<PhotoUploadResultModel> storeUploadPdf(@Body PdfUploadModel pdfRequestModel);

    /**
     * Returns Observable rather than Single, as the Miralia MFA, status and login calls also do,
     * so callers must handle that type.
     */
    @Headers({"Content-Type: application/json"})
    @POST("/nfc/init")
    Observable<NFCReadingKeyValuesModelDTO> getNFCKeyValues(@Body AuthTokenRequest authTokenRequest);

    /**
     * The three NFC calls each take their own request type. Only the init call returns an
     * Observable; this one and setNFCReadingFailed return a Single.
     */
    @POST("/nfc/process")
    @Headers({"Content-Type: application/json"})
    Single<ResponseBody> sendNFCDataGroups(@Body NFCDataModel nfcDataModel);

    @POST("/nfc/failed")
    @Headers({"Content-Type: application/json"})
    Single<ResponseBody> setNFCReadingFailed(@Body NFCReadingFailedRequestModel setNFCReadingFailed);

    /**
     * Like getS3UploadDataForUpload, this sends S3RequestData and returns a PresignedUrlModel,
     * here under the videozip path.
     */
    @POST("/storage/url/videozip")
    @Headers({"Content-Type: application/json"})
    Single<PresignedUrlModel> getBackgroundPhotoPostUrl(@Body S3RequestData s3RequestData);

    @POST("/storage/store/videozip-v2")
    @Headers({"Content-Type: application/json"})
    Single<ResponseBody> uploadBackgroundPhotosToCore(@Body BackgroundPhotosRequestModel backgroundPhotosRequestModel);

    @Headers({"Content-Type: application/json"})
    @POST("/identification/error")
    Single<ResponseBody> reportError(@Body ErrorReportModel errorReportModel);

    @GET("/identification/identifications/{scanRef}")
    Single<QuestionnaireList> fetchQuestionnaire(@Path("scanRef") String scanRef, @Header("Authorization") String authorization);

    /**
     * This path ends with a slash, unlike the GET above for the same scanRef, and Retrofit sends
     * it as written.
     */
    @PUT("/identification/identifications/{scanRef}/")
    Single<ResponseBody> submitQuestionnaire(@Path("scanRef") String scanRef, @Body QuestionnaireSubmissionModel questionnaire, @Header("Authorization") String authorization);

    @Headers({"Content-Type: application/json"})
    @POST("/identification/get-providers")
    Single<ProviderListDTO> getProviderList(@Body AuthTokenRequest authTokenRequest);

    /**
     * With the Retrofit RxJava adapter, this Observable emits one parsed item and then completes,
     * or it emits an error.
     */
    @Headers({"Content-Type: application/json"})
    @POST("/identification/get-miralia-mfa")
    Observable<MiraliaMFAResponse> getMiraliaMFA(@Body AuthTokenRequest authTokenRequest);

    @Headers({"Content-Type: application/json"})
    @POST("/identification/get-miralia-status")
    Observable<MiraliaStatusResponse> getMiraliaStatus(@Body AuthTokenRequest authTokenRequest);

    @Headers({"Content-Type: application/json"})
    @POST("/identification/submit-miralia-mfa")
    Single<ResponseBody> submitMiraliaMFA(@Body MFASubmissionModel mfaSubmissionModel);

    @Headers({"Content-Type: application/json"})
    @POST("/identification/login-miralia")
    Observable<ResponseBody> checkProviderCredentials(@Body ProviderCredentials providerCredentials);

    /**
     * @return  Smart Engines update file url
     */
    @POST("/garretec/template-mobile/{country}/V20")
    Single<GarreTecBundleResponse> getGarreTecUrl(@Path("country") String country, @Body AuthTokenRequest authTokenRequest);

    /**
     * @return  Smart Engines update file
     */
    @GET
    Single<ResponseBody> getGarreTecFile(@Url String url);

    /**
     * No Content-Type header is declared here; the body's media type comes from the converter that
     * serializes SubmitPrivacyPolicy.
     */
    @POST("/identification/submit-privacy-policy")
    Single<ResponseBody> submitPrivacyPolicy(@Body SubmitPrivacyPolicy submitPrivacyPolicy, @Header("Authorization") String authorization);
}
