package app.session3

import androidx.lifecycle.MutableLiveData
import app.lifecycle.ConsumableEvent
import app.network.retry.retryObservableWithDelay
import app.results.UploadedPhotosStore
import app.session4.SessionState
import app.callbacks.ResultDispatcher
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaUserFlowController
import com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult.RetakeSteps
import com.gallaza.gallazaSdk.api.logging.GallazaLoggingTypeEnum
import com.gallaza.gallazaSdk.api.response.AutoIdentificationStatus
import com.gallaza.gallazaSdk.camerasession.commoncamerasession.domain.model.PhotoUploadResultModel
import com.gallaza.gallazaSdk.camerasession.commoncamerasession.domain.model.SkipAnalysisEnum
import com.gallaza.gallazaSdk.camerasession.documentscamerasession.ui.utils.ObservingIdentificationSessionEnum
import com.gallaza.gallazaSdk.idenfycore.models.documentTypeData.Step
import gallaza.gallazaApp.Networking.Status
import com.gallaza.gallazaSdk.identificationresults.domain.models.StartProcessingResponseModel
import com.gallaza.gallazaSdk.identificationresults.presentation.state.IdentificationResultsUploadedPhotosState
import com.gallaza.gallazaSdk.logging.domain.GallazaInternalLoggingHandlerUseCase
import com.gallaza.gallazaSdk.navigation.domain.models.NFCOptionalFlowType
import com.gallaza.gallazaSdk.providerselection.domain.models.MiraliaLoginResponse
import io.reactivex.rxjava3.core.Observable
import country.Country
import io.reactivex.rxjava3.disposables.CompositeDisposable
import documents.DocumentStep
import documents.IdentificationFlow
import documents.UploadState
import identification.IdentificationFlow as ErrorHandler
import gallaza.identification.IdentificationResultsPresenter
import gallaza.identification.ProcessingStarter
import resultsmanager.IdentificationResultsManager
import identification2.AutoIdentificationStatusListener
import steps.StepStatus
import io.reactivex.rxjava3.subjects.BehaviorSubject
import io.reactivex.rxjava3.subjects.PublishSubject
import events.UploadEvent
import upload.DispatcherProvider

/**
 * Gathers four boolean triggers (document type, issuing country, face check, all photos uploaded)
 * into one readiness signal, and when they all hold, calls the processing API once. The three
 * CompositeDisposable parameters scope different subscriptions:
 * libraryLifecycleCompositeDisposable holds processing requests, lifecycleAwareCompositeDisposable
 * holds the readiness listener set up by dismissDialog, and identificationSessionDisposable holds
 * the combined-trigger subscription that retryUpload clears.
 */
class IdentificationFlowPresenter(
    private val libraryLifecycleCompositeDisposable: CompositeDisposable,
    private val lifecycleAwareCompositeDisposable: CompositeDisposable,
    private val identificationSessionDisposable: CompositeDisposable,
    private val identificationUserDetailsService: SessionState?,
    private val storeUploadedPhotosStateUseCase: UploadedPhotosStore,
    private val startProcessingIdentificationApiUseCase: ProcessingStarter,
    private val checkingIdentificationResultsUseCase: IdentificationResultsPresenter,
    private val identificationResultsManager: IdentificationResultsManager,
    private val handleErrorUseCase: ErrorHandler,
    private val rxJavaUtils: DispatcherProvider,
    private val callbacksHandlingUseCase: ResultDispatcher,
    private val updateIdentificationStatusAutoAfterResultsUseCase: AutoIdentificationStatusListener,
) : IdentificationSession {
    private val logTag = "gallazaSDKLog"
    /**
     * Starts false. It is set to true by setUploadStatus once no LOADING status remains, or right
     * away by setupSession when the session is not a record identification. createUploadedStatuses
     * and a REGULAR setup replace it with a fresh false subject.
     */
    private var uploadsCompleteSubject = BehaviorSubject.createDefault(false)
    private var loggingHandler: GallazaInternalLoggingHandlerUseCase? = null
    private var userFlowCallback: Country? = null
    /**
     * Holds whatever setProgress last stored and is returned by getUploadCount; the default is 5.
     */
    private var maxPollAttempts = 5
    private var stepSource: IdentificationFlow? = null
    private var photoUploadSubject = PublishSubject.create<PhotoUploadResultModel>()
    private var miraliaLoginResponse: MiraliaLoginResponse? = null
    /**
     * Written by setStepIndex, read by getRetryCount, and reset to 0 by every setupSession.
     */
    private var retryCount = 0
    /**
     * Both triggers are assigned in setupSession, unless a caller assigns them from outside.
     * combinedTriggers, clearPhotos and notifyPhotosUploaded throw
     * UninitializedPropertyAccessException if they run before that.
     */
    lateinit var zoomSDKSubjectTrigger: BehaviorSubject<Boolean>
    lateinit var allPhotosUploadedTrigger: BehaviorSubject<Boolean>

    private var stepList = mutableListOf<DocumentStep>()
    /**
     * Created without a default, so observeCanSkip subscribers receive nothing until finishSession
     * emits.
     */
    private var finishTrigger = BehaviorSubject.create<Boolean>()
    /**
     * Reassigned by resetFlow and setupSession. A subscriber that took the instance from
     * observeLoading stays on the old subject, while observe() reads the field at subscription
     * time.
     */
    private var resultsUploadedSubject = BehaviorSubject.create<Boolean>()
    private var setDocumentTypeSubject = BehaviorSubject.create<Boolean>()
    private var setDocumentIssuingCountrySubject = BehaviorSubject.create<Boolean>()
    /**
     * The combined-trigger subscription pushes true into this subject. The dismissDialog listener
     * pushes false before it starts processing, so the replayed true cannot start processing
     * twice.
     */
    var analysisStartedSubject = BehaviorSubject.create<Boolean>()
        private set
    private var uploadedStepStatuses = mutableListOf<StepStatus>()
    private var resultsState = MutableLiveData<ConsumableEvent<UploadEvent>>()

    override val uploadedPhotosLiveData: MutableLiveData<ConsumableEvent<UploadEvent>>
        get() = resultsState

    /**
     * With the list empty, the next setUploadStatus call finds no LOADING entry and emits true on
     * uploadsCompleteSubject.
     */
    override fun markComplete() {
        uploadedStepStatuses.clear()
    }

    /**
     * Logs the country event and satisfies the issuing-country trigger in combinedTriggers.
     */
    override fun startSession() {
        loggingHandler?.logEvent(
            GallazaLoggingTypeEnum.COUNTRYSELECTION.tag,
            "CountrySet"
        )
        setDocumentIssuingCountrySubject.onNext(true)
    }

    override fun observeCanSkip(): BehaviorSubject<Boolean> {
        return finishTrigger
    }

    /**
     * Logs the document-type event and satisfies the document-type trigger in combinedTriggers.
     */
    override fun cancelUpload() {
        loggingHandler?.logEvent(
            GallazaLoggingTypeEnum.DOCUMENTSELECTION.tag,
            "DocumentTypeItemSet"
        )
        setDocumentTypeSubject.onNext(true)
    }

    /**
     * The new subject has no value, so observe() subscribers made after this call wait for the
     * next saveUploadResult success.
     */
    override fun resetFlow() {
        resultsUploadedSubject = BehaviorSubject.create()
    }

    /**
     * Runs on the main dispatcher with the API response from startProcessing.
     */
    private fun handleProcessingStarted(model: StartProcessingResponseModel) {
        loggingHandler?.logEvent(
            GallazaLoggingTypeEnum.NETWORKREQEUST.tag,
            "finished - start-process"
        )

        // When results need not be awaited, the status is reported as UNVERIFIED and callbacks are
        // dispatched at once. Otherwise the controller is told processing started, and the current
        // stepSource goes to the results checker.
        if (model.skipWaitingForResults) {
            updateIdentificationStatusAutoAfterResultsUseCase.onAutoIdentificationStatus(
                AutoIdentificationStatus.UNVERIFIED
            )
            callbacksHandlingUseCase.dispatch()
        } else {
            GallazaUserFlowController.onProcessingStarted(true)
            checkingIdentificationResultsUseCase.setListener(stepSource)
        }
    }

    override fun dismissDialog() {
        // Clearing first leaves at most one listener in this disposable. Because the subject
        // replays its latest value, a stored true starts processing as soon as this subscribes.
        lifecycleAwareCompositeDisposable.clear()

        val disposable = analysisStartedSubject
            .subscribeOn(rxJavaUtils.getIoDispatcher())
            .observeOn(rxJavaUtils.getMainDispatcher())
            .subscribe(
                { canSkipAnalysisParam ->
                    if (canSkipAnalysisParam) {
                        // Writing false before startProcessing means a later re-subscription
                        // replays false and does not start a second request.
                        analysisStartedSubject.onNext(false)
                        startProcessing()
                    }
                },
                { err ->
                    handleErrorUseCase.onError(err)
                }
            )

        lifecycleAwareCompositeDisposable.add(disposable)
    }

    override fun observeLoading(): BehaviorSubject<Boolean> {
        return resultsUploadedSubject
    }

    /**
     * defer reads resultsUploadedSubject at each subscription, so a subject replaced earlier is
     * picked up. The filter drops every false value.
     */
    override fun observe(): Observable<Boolean> = Observable.defer { resultsUploadedSubject }.filter { it }

    override fun finishSession() {
        // Only the first call emits; later calls leave the replayed value unchanged.
        if (!finishTrigger.hasValue()) {
            finishTrigger.onNext(true)
        }
    }

    override fun getPhotoUploadResults(): PublishSubject<PhotoUploadResultModel> {
        return photoUploadSubject
    }

    override fun resetPhotoUploadResults() {
        photoUploadSubject = PublishSubject.create()
    }

    /**
     * The order matters. retryUpload first disposes the old combined subscription. setupSession
     * then creates new face and upload subjects, and combinedTriggers reads those fields when it
     * is called, so running it before setupSession would bind to the old subjects.
     */
    private fun getStepList(
        stepsMutableList: List<DocumentStep>,
        observingIsa: ObservingIdentificationSessionEnum
    ) {
        checkingIdentificationResultsUseCase.reset()
        retryUpload()

        setupSession(stepsMutableList, observingIsa)

        dismissDialog()

        identificationSessionDisposable.add(
            combinedTriggers()
                .subscribeOn(rxJavaUtils.getIoDispatcher())
                .observeOn(rxJavaUtils.getMainDispatcher())
                .subscribe { bool ->
                    if (bool) {
                        // combineLatest emits only after each of the four sources has emitted
                        // once. Only a true result is forwarded, which lets the dismissDialog
                        // listener start processing.
                        analysisStartedSubject.onNext(true)
                    }
                }
        )
    }

    // Emits true once document type, country, face check and photo uploads are all done
    private fun combinedTriggers(): Observable<Boolean> {
        // The country and document-type subjects can be replaced by skipAnalysis and showError.
        // This subscription keeps the instances it was built from until getStepList runs again.
        return Observable.combineLatest(
            setDocumentTypeSubject,
            setDocumentIssuingCountrySubject,
            zoomSDKSubjectTrigger,
            allPhotosUploadedTrigger
        ) { setDocumentTypeSubjectTrigger, setDocumentIssuingCountryTrigger,
            zoomSDKSubjectTrigger, allPhotosUploadedTrigger ->
            allTriggersSet(
                setDocumentTypeSubjectTrigger = setDocumentTypeSubjectTrigger,
                setDocumentIssuingCountryTrigger = setDocumentIssuingCountryTrigger,
                zoomSDKSubjectTrigger = zoomSDKSubjectTrigger,
                allPhotosUploadedTrigger = allPhotosUploadedTrigger
            )
        }
    }

    override fun saveUploadResult(
        response: PhotoUploadResultModel,
        step: String,
        skipAnalysisEnum: SkipAnalysisEnum
    ) {
        // NotSkip only forwards the response; it does not mark the step or touch any trigger.
        // Values not listed are ignored.
        when (skipAnalysisEnum) {
            SkipAnalysisEnum.NotSkip -> {
                photoUploadSubject.onNext(response)
            }

            SkipAnalysisEnum.Skip,
            SkipAnalysisEnum.NotUsing,
            SkipAnalysisEnum.Success -> {
                // Mark the uploaded step as finished
                val uploadSteps = stepSource!!.imageUploadSteps as MutableList<UploadState>
                // Steps are matched by name. If no step matches, nothing is replaced, but the
                // checks and emissions below still run.
                val uploadStepToReplaceIndex = uploadSteps.indexOfFirst { it.step.getName() == step }
                if (uploadStepToReplaceIndex > -1) {
                    val stepToUpdate = uploadSteps[uploadStepToReplaceIndex].step
                    uploadSteps[uploadStepToReplaceIndex] = UploadState.FinishedUploading(stepToUpdate)
                }

                // Photos count as uploaded when no non-MIRALIA step is still waiting
                val waitingList = uploadSteps.filter { it.step.getName() != "MIRALIA" }
                // An empty list, or one with only MIRALIA steps, counts as all uploaded. Example:
                // FRONT, BACK, MIRALIA with FRONT finished and BACK waiting gives no notify. After
                // BACK finishes, notify fires while MIRALIA is still waiting.
                val anyWaitingForFaceCheck =
                    waitingList.isNotEmpty() && waitingList
                        .any { it is UploadState.WaitingToUpload }

                // This can fire again on each later qualifying upload, so allPhotosUploadedTrigger
                // may receive true more than once.
                if (!anyWaitingForFaceCheck) {
                    notifyPhotosUploaded()
                }

                // Every Skip, NotUsing or Success result marks results as uploaded, forwards the
                // response and records SUCCESS for the step name.
                resultsUploadedSubject.onNext(true)
                photoUploadSubject.onNext(response)

                storeUploadedPhotosStateUseCase.updatePhotoStatus(
                    step = step,
                    status = IdentificationResultsUploadedPhotosState.IdentificationResultsStatus.SUCCESS
                )
            }

            else -> {}
        }
    }

    override fun setAuditStep(documentTypeClass: IdentificationFlow) {
        // The NFC flow type is set only when the document has an NFC step and no type was chosen
        // before; with a null service nothing is set here.
        if (documentTypeClass.hasNfcStep()) {
            if (identificationUserDetailsService?.nfcOptionalFlowType == null) {
                identificationUserDetailsService?.nfcOptionalFlowType = NFCOptionalFlowType.NFC_READING
            }
        }

        stepSource = documentTypeClass
        // REGULAR mode makes setupSession start a fresh status list and a fresh completion
        // subject.
        getStepList(documentTypeClass.combinedSteps, ObservingIdentificationSessionEnum.REGULAR)
    }

    override fun setStepSource(updatedDocument: IdentificationFlow) {
        stepSource = updatedDocument
        // ANALYZATION mode keeps the existing uploadedStepStatuses, and createUploadedStatuses
        // appends to them.
        getStepList(updatedDocument.combinedSteps, ObservingIdentificationSessionEnum.ANALYZATION)
    }

    override fun setLoggingHandler(loggingHandler: GallazaInternalLoggingHandlerUseCase?) {
        this.loggingHandler = loggingHandler
    }

    override fun setUserFlow(userFlowCallback: Country?) {
        this.userFlowCallback = userFlowCallback
    }

    override fun skipAnalysis() {
        // The fresh subject has no value, so the next combined subscription waits until
        // startSession emits the country again.
        setDocumentIssuingCountrySubject = BehaviorSubject.create()
    }

    override fun clearSession() {
        lifecycleAwareCompositeDisposable.clear()
    }

    override fun getUploadCount(): Int {
        return maxPollAttempts
    }

    override fun getStepSource(): IdentificationFlow? = stepSource

    override fun getAuditStep(): IdentificationFlow? {
        return stepSource
    }

    fun startProcessing() {
        loggingHandler?.logEvent(
            GallazaLoggingTypeEnum.NETWORKREQEUST.tag,
            "started - start-process"
        )

        // Kept in the library-lifecycle disposable, so clearSession and dismissDialog do not
        // cancel an in-flight request. The auth token read needs a non-null service.
        libraryLifecycleCompositeDisposable.add(
            startProcessingIdentificationApiUseCase
                .startProcessing(identificationUserDetailsService!!.gallazaSettings.authToken)
                .subscribeOn(rxJavaUtils.getIoDispatcher())
                .retryObservableWithDelay(5, 5L, false)
                .observeOn(rxJavaUtils.getMainDispatcher())
                .subscribe(
                    { model ->
                        handleProcessingStarted(model)
                    },
                    { err ->
                        handleErrorUseCase.onError(err)
                    }
                )
        )
    }

    override fun getUserFlowController(): Country? {
        return userFlowCallback
    }

    override fun retryUpload() {
        // Disposes the combined-trigger subscription; readiness is no longer forwarded until
        // getStepList subscribes again.
        identificationSessionDisposable.clear()
    }

    override fun setProgress(uploadsCount: Int) {
        maxPollAttempts = uploadsCount
    }

    override fun showError() {
        // Readiness then waits for cancelUpload to emit the document type again.
        setDocumentTypeSubject = BehaviorSubject.create()
    }

    override fun setRetakeSteps(retakeSteps: RetakeSteps) {
        // Each retake step becomes a SimpleStep named by its toString. stepSource itself is left
        // unchanged.
        val parsedFaceCheckSteps: List<DocumentStep> = identificationResultsManager
            .getCommaSeparatedSteps(retakeSteps).map { DocumentStep.SimpleStep(it.toString()) }
        getStepList(parsedFaceCheckSteps, ObservingIdentificationSessionEnum.RETAKE)
    }

    private fun notifyPhotosUploaded() {
        // Notifies the flow controller and satisfies the last trigger in combinedTriggers.
        GallazaUserFlowController.onPhotosUploaded(true)
        allPhotosUploadedTrigger.onNext(true)
    }

    private fun createUploadedStatuses(stepList: List<DocumentStep>) {
        // Replaces the completion subject with a false one, even in modes that keep older
        // statuses.
        uploadsCompleteSubject = BehaviorSubject.createDefault(false)

        stepList.forEach { stepName ->
            if (Step.values().any { it.jsonName == stepName.getName() }) {
                uploadedStepStatuses.add(StepStatus(stepName.getName(), Status.LOADING))
            }
        }
    }

    private fun isFaceCheckNeeded(stepList: List<DocumentStep>): Boolean {
        // Returns false when liveness is disabled. Otherwise it returns true only if some step is
        // named FACE.
        if (!identificationUserDetailsService!!.isZoomLivenessEnabled()) {
            return false
        }

        val anyWaitingForFaceCheck = stepList.any { it.getName() == "FACE" }

        return anyWaitingForFaceCheck
    }

    override fun setUploadStatus(step: String, status: Status) {
        // Only the first LOADING entry for the step is updated, so duplicate names are resolved
        // one call at a time.
        uploadedStepStatuses
            .firstOrNull {
                it.step == step &&
                    it.status == Status.LOADING
            }
            ?.status = status

        // An empty list emits at once. Example: with FRONT and BACK loading, finishing FRONT emits
        // nothing; finishing BACK emits true.
        if (uploadedStepStatuses.firstOrNull { it.status == Status.LOADING } == null) {
            uploadsCompleteSubject.onNext(true)
        }
    }

    override fun setStepIndex(index: Int) {
        retryCount = index
    }

    override fun getRetryCount(): Int {
        return retryCount
    }

    private fun setupSession(
        stepsMutableList: List<DocumentStep>,
        observingIsa: ObservingIdentificationSessionEnum
    ) {
        setStepIndex(0)

        resultsUploadedSubject = BehaviorSubject.create()
        zoomSDKSubjectTrigger = BehaviorSubject.create()
        allPhotosUploadedTrigger = BehaviorSubject.create()
        // ANALYZATION and RETAKE keep the old statuses and subject, so a setUploadStatus call can
        // still complete the earlier set.
        if (observingIsa == ObservingIdentificationSessionEnum.REGULAR) {
            uploadedStepStatuses = mutableListOf()
            uploadsCompleteSubject = BehaviorSubject.createDefault(false)
        }
        resetFlow()

        // For a record identification, per-step statuses decide completion. Otherwise uploads
        // count as complete right away.
        if (identificationUserDetailsService!!.isRecordIdentification()) {
            createUploadedStatuses(stepsMutableList)
        } else {
            uploadsCompleteSubject.onNext(true)
        }

        // The copy keeps the added LIVENESS step out of the caller's list.
        stepList = stepsMutableList.toMutableList()
        // Without a face check the face trigger is satisfied right away
        if (!isFaceCheckNeeded(stepsMutableList)) {
            // Without a face check, the face trigger is satisfied right away.
            clearPhotos()
        } else {
            // With a face check, the face trigger stays unset until clearPhotos is called, and
            // LIVENESS is listed as an extra step.
            stepList.add(DocumentStep.SimpleStep(Step.LIVENESS.toString()))
        }
        // The store receives the list including any added LIVENESS step.
        storeUploadedPhotosStateUseCase.setUploadedPhotos(stepList)
    }

    override fun clearPhotos() {
        zoomSDKSubjectTrigger.onNext(true)
    }

    override fun onResume() {
        // Keeps only statuses for the FRONT step, so later completion checks depend on those
        // alone.
        uploadedStepStatuses
            .removeAll { it.step != Step.FRONT.jsonName }
    }

    override fun setLoginResponse(response: MiraliaLoginResponse?) {
        miraliaLoginResponse = response
    }

    override fun getLoginResponse(): MiraliaLoginResponse? {
        return miraliaLoginResponse
    }

    private fun allTriggersSet(
        setDocumentTypeSubjectTrigger: Boolean,
        setDocumentIssuingCountryTrigger: Boolean,
        zoomSDKSubjectTrigger: Boolean,
        allPhotosUploadedTrigger: Boolean
    ): Boolean {
        // All four must be true. Since the sources are BehaviorSubjects, a false from any one of
        // them holds readiness back until it changes.
        return setDocumentTypeSubjectTrigger && setDocumentIssuingCountryTrigger &&
            zoomSDKSubjectTrigger && allPhotosUploadedTrigger
    }
}
