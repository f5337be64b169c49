/*
 * Waits for the session's loading signal, then polls document data and turns a new result into an
 * IdentificationFlow for a DocumentAnalyzationListener. startDocumentAnalysis gates the polling
 * from getDocumentAnalysis on ProcessingState. It counts every polled result and lets one through
 * only when its front processing id is new or the counter is at its limit. handleDocumentResponse
 * builds the step list, and dispatchDocumentSteps reports it as Success. Any failed check reports
 * Empty instead.
 */
package app.session2

import android.annotation.SuppressLint
import android.content.Context
import app.processing.ProcessingState
import app.session3.IdentificationSession
import app.session4.SessionState
import com.gallaza.gallazaSdk.api.logging.GallazaLoggingTypeEnum
import com.gallaza.gallazaSdk.idenfycore.models.documentTypeData.DocumentDataAfterAnalyzationDTO
import com.gallaza.gallazaSdk.idenfycore.models.documentTypeData.DocumentTypeEnum
import com.gallaza.gallazaSdk.idenfycore.models.documentTypeData.Step
import com.gallaza.gallazaSdk.logging.domain.GallazaInternalLoggingHandlerUseCase
import com.gallaza.gallazaSdk.navigation.domain.models.NFCOptionalFlowType
import documents.DocumentStep
import documents.DocumentTypeData
import documents.DocumentTypeData2
import documents.IdentificationFlow
import identification.IdentificationFlow as HandleErrorUseCase
import documenttypes.DocumentNameFormatter
import uploadsteps.UploadStepsFactory
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import result.UpdateState
import upload.DispatcherProvider
import java.util.concurrent.TimeUnit

class DocumentAnalysisHandler(
    private val identificationSessionCompositeDisposable: CompositeDisposable,
    private val getDocumentInformationAfterAnalyzationUseCase: DocumentDataFetcher,
    private val storeDocumentAnalyzationData: ProcessingState,
    private val storeIdentificationSessionData: IdentificationSession,
    private val identificationUserDetailsService: SessionState?,
    private val internalLoggingHandlerUseCase: GallazaInternalLoggingHandlerUseCase,
    private val handleErrorUseCase: HandleErrorUseCase,
    private val rxJavaUtils: DispatcherProvider,
    private val context: Context
) : DocumentAnalysisStarter {

    @SuppressLint("LongLogTag")
    override fun startDocumentAnalysis(getDocumentAnalysisAfterInitialResult: DocumentAnalyzationListener) {
        // Disposing the passed CompositeDisposable stops the polling. The listener gets Idle on
        // subscribe, and each loading emission is held 3 s and continues only if it is true and
        // processing is not enabled.
        identificationSessionCompositeDisposable.add(
            storeIdentificationSessionData.observeLoading()
                .delay(3, TimeUnit.SECONDS, rxJavaUtils.getIoDispatcher())
                .subscribeOn(rxJavaUtils.getIoDispatcher())
                .doOnSubscribe { getDocumentAnalysisAfterInitialResult.onStateChanged(UpdateState.Idle) }
                .map { isUploaded -> isUploaded && !storeDocumentAnalyzationData.isEnabled() }
                .filter { it }
                .flatMap { getDocumentAnalysis() }
                .observeOn(rxJavaUtils.getMainDispatcher())
                .doOnNext {
                    // Counted before the duplicate filter, so repeated ids still move the counter
                    // toward its limit.
                    storeDocumentAnalyzationData.incrementCounter()

                }
                .filter {
                    // A result whose id equals the stored one is dropped unless the limit is
                    // reached; at the limit it passes and is reported as Empty.
                    !storeDocumentAnalyzationData.matchesFrontProcessingId(it.frontProcessingId)
                            || storeDocumentAnalyzationData.isCounterAtLimit()
                }
                .observeOn(rxJavaUtils.getMainDispatcher())
                .subscribe(
                    { handleDocumentResponse(it, getDocumentAnalysisAfterInitialResult) },
                    { handleErrorUseCase.onError(it) }
                )
        )

    }

    private fun handleDocumentResponse(
        documentTypeData: DocumentTypeData,
        listener: DocumentAnalyzationListener
    ) {
        // Checked first, so once the limit is reached every result ends as Empty, whatever it
        // holds.
        if (storeDocumentAnalyzationData.isCounterAtLimit()) {
            sendEmptyResult(listener)
            return
        }
        // Stored before validation, so a result rejected below still blocks later polls with the
        // same id.
        storeDocumentAnalyzationData.setFrontProcessingId(documentTypeData.frontProcessingId)
        val jsonSteps = documentTypeData.identificationSteps
        val baseSteps = jsonSteps.map { DocumentStep.SimpleStep(it) }.toMutableList<DocumentStep>()
        val auditStep = storeIdentificationSessionData.getAuditStep()
        // Matches the type string against each constant's toString; no match gives null and so
        // Empty.
        val documentType = DocumentTypeEnum.values().find {
            it.toString() == documentTypeData.documentType
        }
        if (jsonSteps.isEmpty() || auditStep == null || documentType == null) {
            sendEmptyResult(listener)
            return
        }

        // NFC_READING is set only when no flow type was chosen yet; without SessionState nothing
        // changes.
        if (documentTypeData.isNfcSupported) {
            if (identificationUserDetailsService?.nfcOptionalFlowType == null)
                identificationUserDetailsService?.nfcOptionalFlowType = NFCOptionalFlowType.NFC_READING
        }
        // A single NFC step goes after the response's steps when either condition holds.
        if (identificationUserDetailsService?.partnerInfo?.nfcRequired == true || identificationUserDetailsService?.isNfcReadingRequired() == true)
            baseSteps.add(DocumentStep.SimpleStep(Step.NFC.jsonName))
        if (documentTypeData.additionalSteps.isNotEmpty()) {
            val additionalSteps = mutableListOf<DocumentStep.ConfiguredStep>()
            // Each key becomes a ConfiguredStep with that entry's texts and settings, in map
            // iteration order.
            for (key in documentTypeData.additionalSteps.keys) {
                additionalSteps.add(
                    DocumentStep.ConfiguredStep(
                        key,
                        documentTypeData.additionalSteps.getValue(key).texts,
                        documentTypeData.additionalSteps.getValue(key).settings
                    )
                )
            }
            // Sorted by position only when hasAllPositions holds and there are at least two steps;
            // otherwise iteration order stays.
            if (DocumentStep.hasAllPositions(documentTypeData.additionalSteps) && additionalSteps.size > 1)
                additionalSteps.sortWith(
                    AdditionalStepComparator()
                )
            baseSteps.addAll(additionalSteps)
        }
        // FRONT is dropped only from this list; the full list goes on as jsonSteps.
        val requestIndependentSteps = baseSteps.filter { it.getName() != Step.FRONT.toString() }
            .toList()
        dispatchDocumentSteps(requestIndependentSteps, documentType, baseSteps, listener)
    }

    private fun sendEmptyResult(listener: DocumentAnalyzationListener) {
        listener.onStateChanged(UpdateState.Empty)
    }

    private fun dispatchDocumentSteps(
        requestIndependentSteps: List<DocumentStep>,
        documentType: DocumentTypeEnum,
        jsonSteps: MutableList<DocumentStep>,
        listener: DocumentAnalyzationListener
    ){
        // Each list is copied, so the flow's lists and originalSteps are separate; upload steps
        // come from the full list, FRONT included.
        val result = IdentificationFlow(
            documentTypeData = DocumentTypeData2(documentType, DocumentNameFormatter.format(documentType, context)),
            requestIndependentSteps.toMutableList(),
            jsonSteps.toMutableList(),
            imageUploadSteps = UploadStepsFactory.create(jsonSteps)
        )

        result.originalSteps = jsonSteps.toMutableList()
        listener.onStateChanged(UpdateState.Success(result))
    }

    /**
     * Re-evaluated on every resubscription through defer; once processing is enabled it completes
     * empty and repeatWhen still schedules the next attempt.
     */
    private fun observeDocumentAnalysis(): Observable<DocumentDataAfterAnalyzationDTO> =
        if (!storeDocumentAnalyzationData.isEnabled())
            getDocumentInformationAfterAnalyzationUseCase.fetchDocumentData().toObservable()
        else Observable.empty()

    // Polls again 3 s after each completion, taking at most 10 results
    private fun getDocumentAnalysis(): Observable<DocumentTypeData> =
        Observable.defer { observeDocumentAnalysis() }
            .subscribeOn(rxJavaUtils.getIoDispatcher())
            .map { DocumentDataMapper.map(it) }
            .doOnNext {
                internalLoggingHandlerUseCase.logEvent(GallazaLoggingTypeEnum.NETWORKREQEUST.tag, "finished - document/get")
            }
            .repeatWhen { observable -> observable.delay(3000, TimeUnit.MILLISECONDS) }
            .take(10)

    /**
     * Both casts assume ConfiguredStep, which holds for the additional-steps list it sorts.
     */
    internal class AdditionalStepComparator : Comparator<DocumentStep> {
        override fun compare(
            step1: DocumentStep,
            step2: DocumentStep
        ): Int {
            val position1 = DocumentStep.getPosition((step1 as DocumentStep.ConfiguredStep).settings)
            val position2 = DocumentStep.getPosition((step2 as DocumentStep.ConfiguredStep).settings)
            // A null position sorts before any non-null one.
            return compareValues(position1, position2) // Null-safe comparison
        }
    }

    companion object
}
