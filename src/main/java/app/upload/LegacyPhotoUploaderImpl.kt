/*
 * Sends one captured photo, Base64-encoded, to the backend through RxJava. uploadPhoto builds a
 * StreamPost from the session auth token and picks one of two endpoints by isImageUploaded. The
 * request goes through retryObservableWithDelay, runs on the IO dispatcher, and its result is
 * handled on the main one. On success it logs, notifies GallazaUserFlowController and saves the
 * result into the identification session. Any error goes to the flow's onError.
 */
package app.upload

import app.analysis.SkipAnalysisMapper
import networking.retryObservableWithDelay
import app.session3.IdentificationSession
import app.session4.SessionState
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaUserFlowController
import com.gallaza.gallazaSdk.api.logging.GallazaLoggingTypeEnum
import com.gallaza.gallazaSdk.camerasession.commoncamerasession.domain.model.PhotoUploadResultModel
import com.gallaza.gallazaSdk.camerasession.commoncamerasession.domain.model.SkipAnalysisEnum
import com.gallaza.gallazaSdk.idenfycore.networking.models.requestBodies.StreamPost
import com.gallaza.gallazaSdk.logging.domain.GallazaInternalLoggingHandlerUseCase
import com.gallaza.gallazaSdk.networking.domain.utils.apiservies.APIService
import identification.IdentificationFlow
import io.reactivex.rxjava3.disposables.CompositeDisposable
import upload.DispatcherProvider

internal class LegacyPhotoUploaderImpl(
    private val apiService: APIService,
    private val libraryLifecycleDisposable: CompositeDisposable,
    private val handleErrorUseCase: IdentificationFlow,
    val storeIdentificationSessionData: IdentificationSession,
    private val userDetailsService: SessionState,
    private val gallazaInternalLoggingHandlerUseCase: GallazaInternalLoggingHandlerUseCase,
    private val rxJavaUtils: DispatcherProvider,

    ) : LegacyPhotoUploader {

    /**
     * Returns at once, because the request runs asynchronously. Its outcome reaches only the
     * session store, the flow controller and the error handler, never the caller.
     */
    override fun uploadPhoto(base64String: String, step: String, isImageUploaded: Boolean, skipAnalysis: SkipAnalysisEnum) {
        // The auth token is read from the current settings at call time, so the request carries
        // whatever token the session holds at that moment. The skip flag is converted by
        // SkipAnalysisMapper before it is sent.
        val streamPost = StreamPost(
            userDetailsService.gallazaSettings.authToken,
            base64String,
            step,
            SkipAnalysisMapper.map(skipAnalysis)
        )


        // The two branches differ only in the API call and the log label: true uses the upload-v2
        // endpoint and false uses the stream-v2 endpoint.
        if (isImageUploaded) {
            gallazaInternalLoggingHandlerUseCase.logEvent(
                GallazaLoggingTypeEnum.NETWORKREQEUST.tag,
                "started - storage/store/upload-v2"
            )
            // The subscription is added to the library-wide CompositeDisposable, so disposing or
            // clearing that container cancels the in-flight upload and drops its callbacks.
            libraryLifecycleDisposable.add(
                retryObservableWithDelay<PhotoUploadResultModel>(
                    apiService.streamUploadPhotoNewObservable(streamPost),
                    5,
                    5,
                    false
                )
                    .subscribeOn(rxJavaUtils.getIoDispatcher())
                    .observeOn(rxJavaUtils.getMainDispatcher())
                    .subscribe({ photoUploadResultModel ->
                        gallazaInternalLoggingHandlerUseCase.logEvent(
                            GallazaLoggingTypeEnum.NETWORKREQEUST.tag,
                            "finished - storage/store/upload-v2"
                        )

                        // The flow controller is notified before the result is stored, with the
                        // same Base64 string and step that were sent.
                        GallazaUserFlowController.onPhotoUploaded(base64String, step)

                        // A successful response replaces the caller's flag with Success; otherwise
                        // the original flag is kept. For example, skipAnalysis NotUsing with
                        // success false stores NotUsing for this step.
                        storeIdentificationSessionData.saveUploadResult(
                            photoUploadResultModel,
                            step,
                            if (photoUploadResultModel.success) SkipAnalysisEnum.Success else skipAnalysis
                        )
                    }) { throwable: Throwable? -> handleErrorUseCase.onError(throwable!!) }
            )
        } else {
            gallazaInternalLoggingHandlerUseCase.logEvent(
                GallazaLoggingTypeEnum.NETWORKREQEUST.tag,
                "started - storage/store/stream-v2"
            )
            // Same retry arguments, threading and disposal as the upload branch, but this branch
            // calls the stream endpoint.
            libraryLifecycleDisposable.add(
                retryObservableWithDelay<PhotoUploadResultModel>(
                    apiService.streamPhotoNewObservable(streamPost),
                    5,
                    5,
                    false
                )
                    .subscribeOn(rxJavaUtils.getIoDispatcher())
                    .observeOn(rxJavaUtils.getMainDispatcher())
                    .subscribe({ photoUploadResultModel ->
                        gallazaInternalLoggingHandlerUseCase.logEvent(
                            GallazaLoggingTypeEnum.NETWORKREQEUST.tag,
                            "finished - storage/store/stream-v2"
                        )

                        GallazaUserFlowController.onPhotoUploaded(base64String, step)

                        storeIdentificationSessionData.saveUploadResult(
                            photoUploadResultModel,
                            step,
                            if (photoUploadResultModel.success) SkipAnalysisEnum.Success else skipAnalysis
                        )
                    }) { throwable: Throwable? -> handleErrorUseCase.onError(throwable!!) }
            )
        }
    }
}
