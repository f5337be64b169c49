/*
 * Reports a failed NFC chip read to the backend and keeps the NFC step's upload status in step
 * with that request. The status is set to LOADING first. The request is subscribed on the IO
 * dispatcher and wrapped in a retry helper, and its results are observed on the main dispatcher.
 * The subscription lives in the shared CompositeDisposable, so disposing that container cancels a
 * pending report.
 */
package com.gallaza.gallazaSdk.nfcreading.domain.usecases

import com.gallaza.gallazaSdk.api.logging.GallazaLoggingTypeEnum
import com.gallaza.gallazaSdk.camerasession.commoncamerasession.domain.model.PhotoUploadResultModel
import com.gallaza.gallazaSdk.camerasession.commoncamerasession.domain.model.SkipAnalysisEnum
import com.gallaza.gallazaSdk.idenfycore.models.documentTypeData.Step
import com.gallaza.gallazaSdk.identificationresults.presentation.state.IdentificationResultsUploadedPhotosState
import com.gallaza.gallazaSdk.logging.domain.GallazaInternalLoggingHandlerUseCase
import com.gallaza.gallazaSdk.networking.domain.utils.apiservies.APIService
import com.gallaza.gallazaSdk.nfcreading.domain.models.NFCReadingFailedRequestModel
import com.gallaza.gallazaSdk.nfcreading.domain.models.NFCReadingFailedStatus
import app.network.retry.retryObservableWithDelay
import app.results.UploadedPhotosStore
import app.session3.IdentificationSession
import identification.IdentificationFlow
import io.reactivex.rxjava3.disposables.CompositeDisposable
import upload.DispatcherProvider

internal class NFCReadingFailedUseCase(
    private val apiService: APIService,
    private val disposable: CompositeDisposable,
    private val rxJavaUtils: DispatcherProvider,
    private val handleErrorUseCase: IdentificationFlow,
    private val storeIdentificationSessionData: IdentificationSession,
    private val gallazaInternalLoggingHandlerUseCase: GallazaInternalLoggingHandlerUseCase,
    private var storeUploadedPhotosStateUseCase: UploadedPhotosStore,
) : NFCReadingFailureReporter {

    /**
     * shouldSaveResult lets a caller send the report without recording the NFC step as uploaded;
     * it is only checked when the request's status is ReadingFailed.
     */
    override fun reportFailure(nfcReadingFailedRequestModel: NFCReadingFailedRequestModel, shouldSaveResult: Boolean) {
        // This method sets the step to LOADING before the request. On error it does not change the
        // status again; the error goes to the IdentificationFlow's onError.
        storeUploadedPhotosStateUseCase.updatePhotoStatus(Step.NFC.jsonName, IdentificationResultsUploadedPhotosState.IdentificationResultsStatus.LOADING)

        gallazaInternalLoggingHandlerUseCase.logEvent(GallazaLoggingTypeEnum.NETWORKREQEUST.tag, "started - nfc/failed")

        // Keeping the subscription in the injected container ties its lifetime to whoever clears
        // that container.
        disposable.add(
            apiService.setNFCReadingFailed(nfcReadingFailedRequestModel)
                .subscribeOn(rxJavaUtils.getIoDispatcher())
                .retryObservableWithDelay(5, 5, false)
                .observeOn(rxJavaUtils.getMainDispatcher())
                .subscribe(
                    { response ->
                        gallazaInternalLoggingHandlerUseCase.logEvent(GallazaLoggingTypeEnum.NETWORKREQEUST.tag, "finished - nfc/failed")

                        // Only a ReadingFailed status together with shouldSaveResult true saves a
                        // result; any other status, or false, ends with just the log line and
                        // leaves the step at LOADING.
                        if(nfcReadingFailedRequestModel.status == NFCReadingFailedStatus.ReadingFailed.rawValue && shouldSaveResult) {
                            // The NFC step is recorded in the session before the store switches to
                            // SUCCESS.
                            storeIdentificationSessionData.saveUploadResult(
                                PhotoUploadResultModel(true, true),
                                Step.NFC.jsonName,
                                SkipAnalysisEnum.NotUsing
                            )

                            storeUploadedPhotosStateUseCase.updatePhotoStatus(Step.NFC.jsonName, IdentificationResultsUploadedPhotosState.IdentificationResultsStatus.SUCCESS)
                        }
                    },
                    { error ->
                        handleErrorUseCase.onError(error)
                    }
                )
        )
    }
}
