/*
 * Sends the selected document type to the server and then runs a callback. Before the request, it
 * calls showError and records the audit step on the session store. A request is made for each
 * value emitted by observeCanSkip, wrapped by retryObservableWithDelay. On success it logs the
 * result, reports the document type to GallazaUserFlowController, cancels the session upload and
 * invokes the callback; errors go to the error use case. The subscription is added to the caller's
 * CompositeDisposable, so disposing that stops pending work.
 */
package flow

import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaUserFlowController
import com.gallaza.gallazaSdk.api.logging.GallazaLoggingTypeEnum
import com.gallaza.gallazaSdk.idenfycore.networking.models.requestBodies.DocumentTypeRequest
import com.gallaza.gallazaSdk.logging.domain.GallazaInternalLoggingHandlerUseCase
import com.gallaza.gallazaSdk.networking.domain.utils.apiservies.APIService
import documents.IdentificationFlow
import identification.IdentificationFlow as ErrorUseCase
import io.reactivex.rxjava3.disposables.CompositeDisposable
import networking.retryObservableWithDelay
import app.session3.IdentificationSession
import upload.DispatcherProvider

internal class DocumentTypeUploader(
    private val apiService: APIService,
    private val errorUseCase: ErrorUseCase,
    private val storeIdentificationSessionData: IdentificationSession,
    private val gallazaInternalLoggingHandlerUseCase: GallazaInternalLoggingHandlerUseCase,
    private val rxJavaUtils: DispatcherProvider
) {


    fun setDocumentType(
        documentTypeClass: IdentificationFlow,
        documentTypeRequest: DocumentTypeRequest,
        compositeDisposable: CompositeDisposable,
        documentTypeSetCallback: () -> Unit
    ) {
        storeIdentificationSessionData.showError()
        storeIdentificationSessionData.setAuditStep(documentTypeClass)

        // concatMapSingle starts one request per emission and waits for it to finish before
        // handling the next, so requests never overlap. Every request that succeeds runs the
        // success block again.
        val subscription = storeIdentificationSessionData
            .observeCanSkip()
            .subscribeOn(rxJavaUtils.getIoDispatcher())
            .concatMapSingle {
                gallazaInternalLoggingHandlerUseCase.logEvent(
                    GallazaLoggingTypeEnum.NETWORKREQEUST.tag,
                    "started - document/set"
                )
                val subscription = apiService
                    .setDocumentTypeObservable(documentTypeRequest)
                    .subscribeOn(rxJavaUtils.getIoDispatcher())
                retryObservableWithDelay(subscription, 5, 5, false)
            }
            .subscribeOn(rxJavaUtils.getIoDispatcher())
            .observeOn(rxJavaUtils.getMainDispatcher())
            .subscribe(
                {
                    gallazaInternalLoggingHandlerUseCase.logEvent(
                        GallazaLoggingTypeEnum.NETWORKREQEUST.tag,
                        "finished - document/set"
                    )
                    // documentType is re-read after the null check, which is why !! is needed.
                    if (documentTypeRequest.documentType != null) {
                        GallazaUserFlowController
                            .onDocumentSelected(documentTypeRequest.documentType!!)
                    }
                    // The session upload is cancelled before the callback runs.
                    resetSession()

                    documentTypeSetCallback.invoke()
                },
                { throwable ->
                    errorUseCase.onError(throwable)
                }
            )

        compositeDisposable.add(subscription)
    }


    /**
     * Public, and also called from the success path.
     */
    fun resetSession() {
        storeIdentificationSessionData.cancelUpload()
    }
}
