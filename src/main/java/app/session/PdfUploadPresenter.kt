/*
 * Uploads a PDF through the API service and stores the response in the identification session. The
 * request is subscribed on the IO dispatcher, retried through retryObservableWithDelay and
 * observed on the main dispatcher, so the session write and error handling run there. A start and
 * a finish event are logged around the call, and failures go to the identification flow's onError.
 */
package app.session

import app.session3.IdentificationSession
import com.gallaza.gallazaSdk.api.logging.GallazaLoggingTypeEnum.NETWORKREQEUST
import com.gallaza.gallazaSdk.camerasession.commoncamerasession.domain.model.PhotoUploadResultModel
import com.gallaza.gallazaSdk.camerasession.commoncamerasession.domain.model.SkipAnalysisEnum
import com.gallaza.gallazaSdk.camerasession.commoncamerasession.domain.model.SkipAnalysisEnum.Success
import com.gallaza.gallazaSdk.idenfycore.networking.models.requestBodies.PdfUploadModel
import com.gallaza.gallazaSdk.logging.domain.GallazaInternalLoggingHandlerUseCase
import com.gallaza.gallazaSdk.networking.domain.utils.apiservies.APIService
import app.network.retry.retryObservableWithDelay
import identification.IdentificationFlow
import io.reactivex.rxjava3.disposables.CompositeDisposable
import upload.DispatcherProvider

class PdfUploadPresenter(
    private val apiService: APIService,
    private val rxJavaUtils: DispatcherProvider,
    private val compositeDisposable: CompositeDisposable,
    private val storeIdentificationSessionData: IdentificationSession,
    private val gallazaInternalLoggingHandlerUseCase: GallazaInternalLoggingHandlerUseCase,
    private val handleErrorUseCase: IdentificationFlow,
) : PdfUploader {

    /**
     * On failure no finish event is logged; only the error handler runs.
     */
    override fun upload(pdfUploadModel: PdfUploadModel, skipAnalysis: SkipAnalysisEnum) {
        // Log network request
        gallazaInternalLoggingHandlerUseCase.logEvent(NETWORKREQEUST.tag, "started - storage/store/pdf-v2")

        // Kept in the shared CompositeDisposable, so whoever clears it also cancels this upload
        // and its callbacks.
        compositeDisposable.add(
            apiService
                .storeUploadPdf(pdfUploadModel)
                .subscribeOn(rxJavaUtils.getIoDispatcher())
                .retryObservableWithDelay(5, 5L, false)
                .observeOn(rxJavaUtils.getMainDispatcher())
                .subscribe({ responseModel: PhotoUploadResultModel ->
                    responseModel.isImageUploaded = true

                    // Log network request
                    gallazaInternalLoggingHandlerUseCase.logEvent(NETWORKREQEUST.tag, "finished - storage/store/pdf-v2")

                    // A successful response is saved as Success, otherwise the caller's
                    // skipAnalysis is kept. The step must be non-null or the !! throws here.
                    storeIdentificationSessionData.saveUploadResult(
                        result = responseModel,
                        model = pdfUploadModel.step!!,
                        skipAnalysisEnum = if (responseModel.success) Success else skipAnalysis,
                    )
                }, { error: Throwable ->
                    handleErrorUseCase.onError(error)
                }),
        )
    }
}
