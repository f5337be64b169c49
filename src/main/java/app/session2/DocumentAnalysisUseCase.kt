/*
 * For each trigger from ObserveCreateRequestUseCase, fetches document data, maps it, records it in
 * ProcessingState and emits Started or Finished. Fetches run on the io dispatcher and results move
 * to main before the retry wrapper and the state update. The reset counter, stored id and enabled
 * flag are what DocumentAnalysisHandler reads to gate and filter its polling.
 */
package app.session2

import app.gallaza.state.GallazaSessionStore
import app.network.retry.retryFlowableWithDelay
import app.processing.ProcessingState
import com.gallaza.gallazaSdk.api.logging.GallazaLoggingTypeEnum
import com.gallaza.gallazaSdk.logging.domain.GallazaInternalLoggingHandlerUseCase
import documents.DocumentTypeData
import io.reactivex.rxjava3.core.Observable
import result.ProcessState
import upload.DispatcherProvider

class DocumentAnalysisUseCase(
    private val storeUserDetailsDetails: GallazaSessionStore,
    private val storeDocumentAnalyzationData: ProcessingState,
    private val getDocumentInformationAfterAnalyzationUseCase: DocumentDataFetcher,
    private val observeWhenToCreateDocumentAnalysisRequestUseCase: ObserveCreateRequestUseCase,
    private val internalLoggingHandlerUseCase: GallazaInternalLoggingHandlerUseCase,
    private val rxJavaUtils: DispatcherProvider
) : DocumentAnalysisSource {

    private  fun processingId(resp: DocumentTypeData) {
        internalLoggingHandlerUseCase.logEvent(GallazaLoggingTypeEnum.NETWORKREQEUST.tag, "finished - document/get")
        // Gives the handler a fresh count toward its limit.
        storeDocumentAnalyzationData.resetCounter()
        // The handler then drops polled results carrying this same id until its counter limit.
        storeDocumentAnalyzationData.setFrontProcessingId(resp.frontProcessingId)
        // An empty id enables processing, which stops the handler's fetches and maps to Finished.
        storeDocumentAnalyzationData.setEnabled(resp.frontProcessingId.isEmpty())
    }
    override fun execute(): Observable<ProcessState> =
        observeWhenToCreateDocumentAnalysisRequestUseCase.observe()
            .subscribeOn(rxJavaUtils.getIoDispatcher())
            .flatMapSingle {
               // flatMapSingle merges fetches, so overlapping triggers may finish out of order.
               getDocumentInformationAfterAnalyzationUseCase.fetchDocumentData().map { DocumentDataMapper.map(it) }.subscribeOn(rxJavaUtils.getIoDispatcher())
            }
            .observeOn(rxJavaUtils.getMainDispatcher())
            .retryFlowableWithDelay(5, 5L,false)
            .doOnNext { proId ->processingId(proId) }
            .map {  if (it.frontProcessingId.isEmpty()) ProcessState.Finished else ProcessState.Started }
}
