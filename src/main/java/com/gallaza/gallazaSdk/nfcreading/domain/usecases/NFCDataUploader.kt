/*
 * Sends the NFC data groups to the backend and tracks the NFC step's upload status. When
 * onNfcDataReady fires, the step is marked loading and the request runs on the IO dispatcher
 * through the retry helper, with results delivered on the main dispatcher. Success logs the
 * finish, saves the upload result and marks the step successful, while any error goes to
 * IdentificationFlow. The subscription is kept in the shared CompositeDisposable so its owner can
 * cancel it.
 */
package com.gallaza.gallazaSdk.nfcreading.domain.usecases

import app.network.retry.retryObservableWithDelay
import app.results.UploadedPhotosStore
import app.session3.IdentificationSession
import com.gallaza.gallazaSdk.api.logging.GallazaLoggingTypeEnum
import com.gallaza.gallazaSdk.camerasession.commoncamerasession.domain.model.PhotoUploadResultModel
import com.gallaza.gallazaSdk.camerasession.commoncamerasession.domain.model.SkipAnalysisEnum
import com.gallaza.gallazaSdk.idenfycore.models.documentTypeData.Step
import com.gallaza.gallazaSdk.identificationresults.presentation.state.IdentificationResultsUploadedPhotosState.IdentificationResultsStatus
import com.gallaza.gallazaSdk.logging.domain.GallazaInternalLoggingHandlerUseCase
import com.gallaza.gallazaSdk.networking.domain.utils.apiservies.APIService
import com.gallaza.gallazaSdk.nfcreading.domain.models.NFCDataModel
import io.reactivex.rxjava3.disposables.CompositeDisposable
import identification.IdentificationFlow
import upload.DispatcherProvider

/** Logic for sending NFC data request to backend. */
class NFCDataUploader(
    private val apiService: APIService,
    private val disposable: CompositeDisposable,
    private val rxJavaUtils: DispatcherProvider,
    private var handleErrorUseCase: IdentificationFlow,
    private var storeIdentificationSessionData: IdentificationSession,
    private val gallazaInternalLoggingHandlerUseCase: GallazaInternalLoggingHandlerUseCase,
    private var storeUploadedPhotosStateUseCase: UploadedPhotosStore
) : NFCDataListener {

    /** Once NFC reading is done, we send request to backend containing the NFC data. */
    override fun onNfcDataReady(nfcDataModel: NFCDataModel) {

        // Set before the request starts; SUCCESS is set only on the success path, under the same
        // Step.NFC.jsonName key.
        storeUploadedPhotosStateUseCase.updatePhotoStatus(Step.NFC.jsonName, IdentificationResultsStatus.LOADING)

        gallazaInternalLoggingHandlerUseCase.logEvent(GallazaLoggingTypeEnum.NETWORKREQEUST.getTag(), "started - nfc/process")

        val disposableReq = apiService.sendNFCDataGroups(nfcDataModel)
            .subscribeOn(rxJavaUtils.getIoDispatcher())
            .retryObservableWithDelay(5, 5, false)
            .observeOn(rxJavaUtils.getMainDispatcher())
            .subscribe({
                gallazaInternalLoggingHandlerUseCase.logEvent(GallazaLoggingTypeEnum.NETWORKREQEUST.getTag(), "finished - nfc/process")

                // Saved before the status becomes SUCCESS, so anything reacting to SUCCESS already
                // finds the result stored.
                storeIdentificationSessionData.saveUploadResult(
                    PhotoUploadResultModel(true, true), Step.NFC.jsonName, SkipAnalysisEnum.NotUsing
                )

                storeUploadedPhotosStateUseCase.updatePhotoStatus(Step.NFC.jsonName, IdentificationResultsStatus.SUCCESS)
            }, { error ->
                handleErrorUseCase.onError(error)
            })

        // Without this, disposing the composite could not cancel a request still in flight.
        disposable.add(disposableReq)
    }
}
