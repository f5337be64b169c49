/*
 * Wires the identification flow's objects together for the main view model. Shared collaborators
 * live in lazy fields, so each is built on first access and every later accessor returns that same
 * instance. The other accessors build a fresh object on each call but hand it the shared stores,
 * so those objects share state only through the stores. Objects needing the session state read
 * flowDataProvider, and every flowData()!! throws a NullPointerException until
 * FlowDataProvider.init has run. A lazy field keeps whatever flowData() returned at its first
 * access, so a later init reaches only objects built after it.
 */
package di

import android.app.Application
import app.liveness.LivenessSessionProcessor
import app.liveness.ZoomLicenseUseCase
import app.liveness2.IdCheckVerifyUseCase
import app.liveness2.LivenessEnrollmentUseCase
import app.liveness2.LivenessSessionTokenUseCase
import app.network.ApiProvider
import enrollment.EnrollmentApi
import face.auth.LivenessSessionHandler
import je.ZoomLicenseRepository
import liveliness.LivelinessLicenseStore
import recording.PrepareZipFromZoomIdUseCase
import zoom.SetZoomLicenseUseCase
import zoom.ZoomInitializer
import zoom.ZoomSdkInitUseCase
import angle.detection.DocumentAngleDetector
import app.backgroundzip.PrepareBackgroundZipForUploadUseCase
import app.confirmation.BackNavigationProvider
import app.confirmation.BackNavigationWithDocumentData
import app.session.JpegBitmapEncoder
import app.session.PdfUploadPresenter
import app.session.PdfUploader
import app.upload.BackActionProvider
import app.upload.BackActionResolver
import app.upload.BitmapResizer
import app.upload.LegacyPhotoUploaderImpl
import app.upload.PhotoUploadHandler
import app.upload.PhotoUploadStrategyImpl
import app.upload.PrepareDataForUpload
import app.upload.ResizedBitmapProvider
import app.upload.StepUploader
import camerasession.BackgroundPhotoUploader
import face.auth.FaceAuthImagePreparer
import face.auth.ImagePreparer
import face.authentication.FaceAuthenticationData
import face.detection.FaceDetectionAnalyzer
import identificationresults.IdentificationResultsService
import miralia.login.MfaSubmission
import miralia.login.MfaSubmitter
import miralia.login.ProviderListApi
import miralia.login.ProviderListRepository
import miralia.login.ProviderLogin
import miralia.login.ProviderLoginManager
import session.upload.SessionMediaRepository
import upload.EmptyHolder
import media.SessionMediaDataSource
import requestbodies.GetNetworkingRequestBodies
import app.callbacks.ResultDispatcher
import app.di.AppContainer
import app.flow.GarreTecDownloader
import app.flow.GarreTecLoader
import app.gallaza.flow.MainFlowViewModel
import app.gallaza.state.DocumentFlow
import app.gallaza.state.DocumentFlowImpl
import app.gallaza.state.GallazaSessionStore
import app.gallaza.state.GallazaSessionStoreImpl
import app.processing.ProcessingState
import app.processing.ProcessingStateImpl
import app.questionnaire.ApiQuestionnaireFetcher
import app.questionnaire.ApiQuestionnaireSubmitter
import app.questionnaire.QuestionnaireFetcher
import app.questionnaire.QuestionnaireSubmitter
import app.results.AuthResultHolder
import app.results.AuthResultHolderImpl
import app.results.AuthResultStore
import app.results.AuthResultStoreImpl
import app.results.UploadedPhotosStore
import app.results.UploadedPhotosStoreImpl
import app.session.CancelIdentificationRepositoryImpl
import app.session.SdkVersionRepositoryImpl
import app.session2.DocumentAnalysisHandler
import app.session2.DocumentAnalysisSource
import app.session2.DocumentAnalysisUseCase
import app.session2.DocumentDataFetcher
import app.session3.IdentificationFlowPresenter
import app.session3.IdentificationSession
import app.session4.SessionState
import app.state.CameraSessionStore
import app.state.CameraSessionStoreImpl
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaController
import com.gallaza.gallazaSdk.api.initialization.GallazaSettingsV2
import com.gallaza.gallazaSdk.di.NFCDIProvider
import com.gallaza.gallazaSdk.idenfycore.networking.models.responseBodies.PartnerInfo
import com.gallaza.gallazaSdk.logging.domain.GallazaInternalLoggingHandlerUseCase
import com.gallaza.gallazaSdk.networking.domain.utils.apiservies.APIService
import com.gallaza.gallazaSdk.nfcreading.domain.usecases.NFCDataUploader
import com.gallaza.gallazaSdk.nfcreading.domain.usecases.NFCKeyValuesFetcher
import com.gallaza.gallazaSdk.nfcreading.domain.usecases.NFCKeyValuesFetcherImpl
import com.gallaza.gallazaSdk.nfcreading.domain.usecases.NFCReadingFailedUseCase
import com.gallaza.gallazaSdk.nfcreading.domain.usecases.NFCReadingUseCase
import country.Country
import country.selection.CountryListRepository
import country.selection.CountryListService
import country.selection.CountryProvider
import country.selection.EnumCountryProvider
import country.selection.IssuingCountrySetter
import errors.ErrorMessageMapper
import errorstore.ErrorStore
import flow.DocumentTypeUploader
import gallaza.identification.AutoIdentificationPresenter
import gallaza.identification.IdentificationResultPresenter
import gallaza.identification.IdentificationResultsStateProvider
import gallaza.identification.IdentificationResultsPresenter
import gallaza.identification.IdentificationStepsStateUpdater
import gallaza.identification.ProcessingStarter
import gallaza.identification.RedirectUrlRepository
import identification.ApiErrorReporter
import identification.ErrorStateHolder
import identification.IdentificationFlow
import identification.flow.IdentificationCancelHandler
import identification.flow.IdentificationCanceller
import identification.flow.IdentificationFailureMarker
import identification.flow.SdkInfoUseCaseImpl
import identification.flow.SessionStarter
import identification.flow.SessionStarterImpl
import io.reactivex.rxjava3.disposables.CompositeDisposable
import navigation.CountrySkippingNavigator
import navigation.DocumentSelectionNavigator
import privacypolicy.PrivacyPolicyRepository
import privacypolicy.PrivacyPolicyRepositoryImpl
import resultsmanager.IdentificationResultsManager
import session.ResultsTimingUseCase
import session.StepTimingUseCase
import upload.AppDispatcherProvider
import upload.DispatcherProvider

/**
 * Builds the identification's collaborators for the main view model, each once, on first use.
 * The flow's objects need the session state that the initial loading sets up
 * (flowDataProvider().init), so they are usable only after it.
 */
class DIProvider(
    private val application: Application,
    private val networkModule: NetworkModule,
    private val storageModule: StorageModule,
    private val nfcDIProvider: NFCDIProvider,
    private val libraryLifecycleDisposable: CompositeDisposable,
    private val requestDisposable: CompositeDisposable,
    private val nfcDisposable: CompositeDisposable,
    private val gallazaInternalLoggingHandler: GallazaInternalLoggingHandlerUseCase,
    private val gallazaRoutingImpl: MainFlowViewModel,
) {
    /**
     * This disposable is owned by the provider itself. It is given to the identification session
     * and to the face authentication's liveness session handler, alongside the disposables passed
     * in.
     */
    private val compositeDisposable = CompositeDisposable()

    private val flowDataProvider = FlowDataProvider()

    /**
     * Settings are read from the controller singleton on every access, not stored. Each object
     * gets the settings current when it is built, while lazy fields keep what they saw at their
     * first access.
     */
    private val settings: GallazaSettingsV2
        get() = GallazaController.getInstance().settings

    /**
     * The API service is built from the network module on first use, so constructing the provider
     * makes no network objects.
     */
    private val apiService: APIService by lazy { networkModule.apiService() }

    /**
     * Created eagerly and returned by both schedulers() and dispatcherProvider(), so every object
     * built here receives the same dispatchers.
     */
    private val dispatcherProvider: DispatcherProvider = AppDispatcherProvider()

    /**
     * The container's faceRepository, captureService and verifier are handed to several objects
     * below, all taken from this one container.
     */
    private val appContainer: AppContainer by lazy { AppContainer(application) }

    /**
     * One session store per provider, returned by both storeUserDetailsDetails() and
     * sessionDataUseCase(). It is also passed to the country, questionnaire, privacy, NFC key,
     * provider login and photo upload objects.
     */
    private val storeUserDetails: GallazaSessionStore by lazy { GallazaSessionStoreImpl() }

    private val documentFlow: DocumentFlow by lazy { DocumentFlowImpl() }

    private val processingState: ProcessingState by lazy { ProcessingStateImpl() }

    private val cameraSessionStore: CameraSessionStore by lazy { CameraSessionStoreImpl() }

    /**
     * Returned by both uploadStore() and documentStepStore(). It is passed to the session, the NFC
     * uploaders, provider login and step uploads, so all of them work on this one instance.
     */
    private val uploadedPhotosStore: UploadedPhotosStore by lazy { UploadedPhotosStoreImpl() }

    /**
     * Returned by both identificationCallbackStatusHolder() and
     * storeIdentificationCallbackStatusRegular().
     */
    private val authResultStore: AuthResultStore by lazy { AuthResultStoreImpl() }

    /**
     * The same holder goes to the results presenter and is returned by
     * authenticationResultStore().
     */
    private val authResultHolder: AuthResultHolder by lazy { AuthResultHolderImpl() }

    /**
     * Shared by the error flow and the results presenter; errorStateHolder() wraps this same
     * store.
     */
    private val errorStore: ErrorStore by lazy { ErrorStore() }

    private val faceAuthenticationData: FaceAuthenticationData by lazy { FaceAuthenticationData() }

    /**
     * Shared by the error flow, the results presenter and every cancel handler. Its request bodies
     * use the settings as read at first access.
     */
    private val redirectUrlSource: RedirectUrlRepository by lazy {
        RedirectUrlRepository(apiService, dispatcherProvider, gallazaInternalLoggingHandler, GetNetworkingRequestBodies(settings))
    }

    private val autoIdentificationPresenter: AutoIdentificationPresenter by lazy {
        AutoIdentificationPresenter(appContainer.faceRepository)
    }

    /**
     * The error reporter, message mapper and cancel repository are created once, inside this one
     * instance. The presenter, the session, the upload, NFC, login and liveness objects all
     * receive this same instance.
     */
    private val handleErrorUseCase: IdentificationFlow by lazy {
        IdentificationFlow(
            settings,
            libraryLifecycleDisposable,
            errorStore,
            redirectUrlSource,
            dispatcherProvider,
            autoIdentificationPresenter,
            appContainer.captureService,
            ApiErrorReporter(apiService, gallazaInternalLoggingHandler, settings),
            ErrorMessageMapper(),
            gallazaInternalLoggingHandler,
            CancelIdentificationRepositoryImpl(apiService),
        )
    }

    private val identificationResultsPresenter: IdentificationResultsPresenter by lazy {
        // The presenter receives flowData() without an assertion. If it is first touched before
        // init, it is built with null and keeps it.
        IdentificationResultPresenter(
            flowDataProvider.flowData(),
            apiService,
            handleErrorUseCase,
            dispatcherProvider,
            libraryLifecycleDisposable,
            redirectUrlSource,
            autoIdentificationPresenter,
            authResultHolder,
            gallazaInternalLoggingHandler,
            errorStore,
        )
    }

    /**
     * First access also builds the results presenter and the error flow, since they are
     * constructor arguments. It receives three disposables: the lifecycle one, the provider's own
     * and the request one.
     */
    private val identificationSession: IdentificationSession by lazy {
        IdentificationFlowPresenter(
            libraryLifecycleDisposable,
            compositeDisposable,
            requestDisposable,
            flowDataProvider.flowData(),
            uploadedPhotosStore,
            ProcessingStarter(apiService),
            identificationResultsPresenter,
            IdentificationResultsManager(),
            handleErrorUseCase,
            dispatcherProvider,
            appContainer.verifier,
            appContainer.faceRepository,
        )
    }

    private val sessionMediaRepository: SessionMediaDataSource by lazy {
        // Building this touches identificationSession. The step uploader and the background
        // uploader both receive this one repository.
        SessionMediaRepository(
            identificationSession,
            storageModule.backgroundUploadingDataSource(application),
            gallazaInternalLoggingHandler,
            apiService,
            dispatcherProvider,
            flowDataProvider.flowData(),
        )
    }

    private val documentAnalysisHandler: DocumentAnalysisHandler by lazy {
        // flowData()!! runs inside the initializer, so a first access before init throws. Kotlin's
        // lazy does not cache a failed initializer, so an access after init still succeeds.
        DocumentAnalysisHandler(
            requestDisposable,
            DocumentDataFetcher(apiService, gallazaInternalLoggingHandler, flowDataProvider.flowData()!!),
            processingState,
            identificationSession,
            flowDataProvider.flowData(),
            gallazaInternalLoggingHandler,
            handleErrorUseCase,
            dispatcherProvider,
            application,
        )
    }

    fun compositeDisposable(): CompositeDisposable = compositeDisposable

    fun networkModule(): NetworkModule = networkModule

    fun schedulers(): DispatcherProvider = dispatcherProvider

    fun flowDataProvider(): FlowDataProvider = flowDataProvider

    fun identificationResultsModule(): AppContainer = appContainer

    fun handleErrorUseCase(): IdentificationFlow = handleErrorUseCase

    /**
     * Each call wraps the shared error store in a new holder.
     */
    fun errorStateHolder(): ErrorStateHolder = ErrorStateHolder(errorStore)

    fun storeUserDetailsDetails(): GallazaSessionStore = storeUserDetails

    fun currentDocumentStore(): DocumentFlow = documentFlow

    fun storeDocumentAnalyzationData(): ProcessingState = processingState

    /**
     * Returns the same store as cameraSessionStore().
     */
    fun cameraUIParametersStore(): CameraSessionStore = cameraSessionStore

    fun cameraSessionStore(): CameraSessionStore = cameraSessionStore

    fun uploadStore(): UploadedPhotosStore = uploadedPhotosStore

    fun sessionDataUseCase(): GallazaSessionStore = storeUserDetails

    /**
     * Each of these three accessors returns a new, separate instance on every call.
     */
    fun identificationStepsStateUpdater(): IdentificationStepsStateUpdater = IdentificationStepsStateUpdater()

    fun stepTimingUseCase(): StepTimingUseCase = StepTimingUseCase()

    fun resultsTimingUseCase(): ResultsTimingUseCase = ResultsTimingUseCase()

    fun documentStepStore(): UploadedPhotosStore = uploadedPhotosStore

    /**
     * Each call gives a new provider over the shared uploaded-photos store.
     */
    internal fun getIdentificationStepsStateUIUseCase(): IdentificationResultsStateProvider =
        IdentificationResultsStateProvider(uploadedPhotosStore)

    fun identificationCallbackStatusHolder(): AuthResultStore = authResultStore

    fun storeIdentificationCallbackStatusRegular(): AuthResultStore = authResultStore

    fun authenticationResultStore(): AuthResultHolder = authResultHolder

    fun countryListService(): CountryListService =
        CountryListRepository(apiService, storeUserDetails, gallazaInternalLoggingHandler)

    /**
     * Needs only the application, so it works before init.
     */
    fun getLocalCountryListUseCase(): CountryProvider = EnumCountryProvider(application)

    fun identificationSession(): IdentificationSession = identificationSession

    fun identificationResultsPresenter(): IdentificationResultsPresenter = identificationResultsPresenter

    /**
     * Each call builds a new starter, SDK info use case and version repository. Both flowData()!!
     * reads throw before init.
     */
    fun sessionStartHandler(): SessionStarter = SessionStarterImpl(
        apiService,
        flowDataProvider.flowData()!!,
        handleErrorUseCase,
        identificationSession,
        gallazaInternalLoggingHandler,
        SdkInfoUseCaseImpl(
            libraryLifecycleDisposable,
            SdkVersionRepositoryImpl(apiService, settings, gallazaInternalLoggingHandler),
            flowDataProvider.flowData()!!,
            dispatcherProvider,
            gallazaInternalLoggingHandler,
            apiService,
        ),
        dispatcherProvider,
    )

    /**
     * Each call gives a new handler. It throws before init because of flowData()!!.
     */
    fun sdkCloseHandler(): IdentificationCanceller = IdentificationCancelHandler(
        apiService,
        flowDataProvider.flowData()!!,
        redirectUrlSource,
        libraryLifecycleDisposable,
        dispatcherProvider,
        handleErrorUseCase,
        gallazaInternalLoggingHandler,
        autoIdentificationPresenter,
        appContainer.verifier,
    )

    /**
     * Both navigators take the state with an assertion and throw before init.
     */
    fun issuingCountryNavigationUseCase(): CountrySkippingNavigator =
        CountrySkippingNavigator(flowDataProvider.flowData()!!)

    internal fun issuingCountryNavigator(): DocumentSelectionNavigator =
        DocumentSelectionNavigator(flowDataProvider.flowData()!!)

    /**
     * Both setters take the shared identificationSession. If either is the first to touch it, the
     * session is built with whatever flowData() holds at that moment.
     */
    internal fun setDocumentTypeToAPIUseCase(): DocumentTypeUploader = DocumentTypeUploader(
        apiService,
        handleErrorUseCase,
        identificationSession,
        gallazaInternalLoggingHandler,
        dispatcherProvider,
    )

    internal fun setIssuingCountryToAPIUseCase(): IssuingCountrySetter = IssuingCountrySetter(
        apiService,
        handleErrorUseCase,
        identificationSession,
        gallazaInternalLoggingHandler,
        dispatcherProvider,
    )

    /**
     * documentAnalyzer(), analysisResultHandler() and captureFeedbackUseCase() all return the one
     * shared handler.
     */
    fun documentAnalyzer(): DocumentAnalysisHandler = documentAnalysisHandler

    fun analysisResultHandler(): DocumentAnalysisHandler = documentAnalysisHandler

    fun captureFeedbackUseCase(): DocumentAnalysisHandler = documentAnalysisHandler

    /**
     * Each call builds its own DocumentDataFetcher, separate from the handler's, and throws before
     * init.
     */
    fun analysisConfig(): DocumentAnalysisSource = DocumentAnalysisUseCase(
        storeUserDetails,
        processingState,
        DocumentDataFetcher(apiService, gallazaInternalLoggingHandler, flowDataProvider.flowData()!!),
        identificationSession,
        gallazaInternalLoggingHandler,
        dispatcherProvider,
    )

    /**
     * Each call reads the current settings and gets a fresh error state holder.
     */
    fun getGarreTecFileUseCase(): GarreTecLoader = GarreTecDownloader(
        libraryLifecycleDisposable,
        application,
        dispatcherProvider,
        settings,
        gallazaInternalLoggingHandler,
        errorStateHolder(),
        apiService,
    )

    fun fetchQuestionnaireUseCase(): QuestionnaireFetcher =
        ApiQuestionnaireFetcher(apiService, storeUserDetails, gallazaInternalLoggingHandler)

    /**
     * The submitter gets flowData() without an assertion, so it receives null rather than throwing
     * before init.
     */
    fun submitQuestionnaireUseCase(): QuestionnaireSubmitter =
        ApiQuestionnaireSubmitter(apiService, storeUserDetails, gallazaInternalLoggingHandler, flowDataProvider.flowData())

    internal fun submitPrivacyPolicyUseCase(): PrivacyPolicyRepository =
        PrivacyPolicyRepositoryImpl(apiService, storeUserDetails, gallazaInternalLoggingHandler)

    /**
     * The NFC reading use case comes from the NFC provider, not from here.
     */
    fun nfcReadingUseCase(): NFCReadingUseCase = nfcDIProvider.providerNFCReadingUseCase()

    fun getNFCKeyValuesUseCase(): NFCKeyValuesFetcher =
        NFCKeyValuesFetcherImpl(apiService, storeUserDetails, gallazaInternalLoggingHandler)

    /**
     * Both NFC upload objects get nfcDisposable rather than the lifecycle disposable. They take
     * the same arguments but are separate objects on each call.
     */
    fun sendNFCDataGroupsUseCase(): NFCDataUploader = NFCDataUploader(
        apiService,
        nfcDisposable,
        dispatcherProvider,
        handleErrorUseCase,
        identificationSession,
        gallazaInternalLoggingHandler,
        uploadedPhotosStore,
    )

    internal fun setNFCReadingFailedUseCase(): NFCReadingFailedUseCase = NFCReadingFailedUseCase(
        apiService,
        nfcDisposable,
        dispatcherProvider,
        handleErrorUseCase,
        identificationSession,
        gallazaInternalLoggingHandler,
        uploadedPhotosStore,
    )

    fun identificationResultsService(): IdentificationResultsService = IdentificationResultsService()

    /**
     * One face authentication data object per provider. Every analyzer from faceDetectionUseCase()
     * is given this same object.
     */
    fun faceAuthenticationInfoStore(): FaceAuthenticationData = faceAuthenticationData

    fun faceDetectionUseCase(): FaceDetectionAnalyzer =
        FaceDetectionAnalyzer(gallazaInternalLoggingHandler, settings, faceAuthenticationData)

    /**
     * Throws before init because of flowData()!!.
     */
    internal fun documentAngleDetectionUseCase(): DocumentAngleDetector =
        DocumentAngleDetector(flowDataProvider.flowData()!!, gallazaInternalLoggingHandler)

    /**
     * The confirmation and onboarding accessors build the same type from the same arguments, but
     * each call gives a separate instance.
     */
    fun backActionFromConfirmationUseCase(): BackNavigationProvider =
        BackNavigationWithDocumentData(flowDataProvider.flowData()!!, processingState)

    fun backActionFromOnBoardingUseCase(): BackNavigationProvider =
        BackNavigationWithDocumentData(flowDataProvider.flowData()!!, processingState)

    /**
     * Both back-action accessors build a new resolver per call and throw before init.
     */
    internal fun cameraSessionBackActionUseCase(): BackActionProvider = BackActionResolver(flowDataProvider.flowData()!!)

    internal fun navigateFromIdentificationResultsUseCase(): BackActionProvider =
        BackActionResolver(flowDataProvider.flowData()!!)

    /**
     * This is the only object here that receives the main view model.
     */
    internal fun checkProviderCredentialsUseCase(): ProviderLogin = ProviderLoginManager(
        apiService,
        dispatcherProvider,
        requestDisposable,
        handleErrorUseCase,
        identificationSession,
        gallazaInternalLoggingHandler,
        storeUserDetails,
        gallazaRoutingImpl,
        uploadedPhotosStore,
    )

    internal fun getProviderListUseCase(): ProviderListApi =
        ProviderListRepository(apiService, gallazaInternalLoggingHandler)

    /**
     * The MFA submitter needs no session state, so it can be built before init.
     */
    internal fun submitMFAResponseUseCase(): MfaSubmitter =
        MfaSubmission(apiService, dispatcherProvider, requestDisposable, handleErrorUseCase, gallazaInternalLoggingHandler)

    internal fun bitmapResizer(): BitmapResizer = ResizedBitmapProvider()

    internal fun pdfUploader(): PdfUploader = PdfUploadPresenter(
        apiService,
        dispatcherProvider,
        libraryLifecycleDisposable,
        identificationSession,
        gallazaInternalLoggingHandler,
        handleErrorUseCase,
    )

    /**
     * Each call gets its own resizer and JPEG encoder.
     */
    internal fun preparePhotoForFaceAuthenticationUseCase(): ImagePreparer =
        FaceAuthImagePreparer(ResizedBitmapProvider(), JpegBitmapEncoder(application))

    internal fun photoUploadHandler(): PhotoUploadHandler {
        // One legacy uploader per call, and it throws before init.
        val legacyPhotoUploader = LegacyPhotoUploaderImpl(
            apiService,
            libraryLifecycleDisposable,
            handleErrorUseCase,
            identificationSession,
            flowDataProvider.flowData()!!,
            gallazaInternalLoggingHandler,
            dispatcherProvider,
        )
        // The same legacy uploader goes both into the strategy and directly to the handler, so
        // both upload paths share it.
        return PhotoUploadHandler(
            libraryLifecycleDisposable,
            PhotoUploadStrategyImpl(apiService, legacyPhotoUploader, EmptyHolder(), identificationSession, dispatcherProvider),
            legacyPhotoUploader,
            storeUserDetails,
        )
    }

    /**
     * The upload of a captured photo: encoded, with the frames recorded for its step, then handed
     * to the photo upload handler.
     */
    internal fun stepUploader(photoUploadHandler: PhotoUploadHandler): StepUploader = PrepareDataForUpload(
        uploadedPhotosStore,
        JpegBitmapEncoder(application),
        PrepareBackgroundZipForUploadUseCase(application, sessionMediaRepository),
        photoUploadHandler,
    )

    /**
     * The auth token is read from the settings at call time. The uploader shares
     * sessionMediaRepository with every step uploader.
     */
    fun backgroundPhotoUploader(): BackgroundPhotoUploader = BackgroundPhotoUploader(
        application,
        settings.authToken,
        libraryLifecycleDisposable,
        sessionMediaRepository,
    )

    // ---- The liveness step ----

    /** Hands the FaceTec sessions of the liveness step to the backend and reports their result. */
    internal fun livenessSessionProcessor(): LivenessSessionProcessor = livenessSessionProcessor

    private val livenessSessionProcessor: LivenessSessionProcessor by lazy {
        // The processor receives flowData() without an assertion; if first touched before init, it
        // keeps null.
        LivenessSessionProcessor(
            gallazaInternalLoggingHandler,
            libraryLifecycleDisposable,
            flowDataProvider.flowData(),
            dispatcherProvider,
            handleErrorUseCase,
        )
    }

    /** The face authentication's liveness sessions. */
    internal val sessionHandler: LivenessSessionHandler by lazy {
        // The handler is given the provider's own disposable, not the lifecycle one.
        LivenessSessionHandler(compositeDisposable, dispatcherProvider, handleErrorUseCase)
    }

    fun dispatcherProvider(): DispatcherProvider = dispatcherProvider

    /**
     * Each call gives a new module, but it reads the provider each time, so it sees the latest
     * init.
     */
    fun sessionModule(): SessionModule = SessionModule(flowDataProvider)

    fun livenessModule(): LivenessModule = livenessModule

    /**
     * There is one module per provider, so its licence store is shared across all its calls.
     */
    private val livenessModule: LivenessModule by lazy { LivenessModule(application, apiService, gallazaInternalLoggingHandler) }

    /**
     * The running session's state.
     */
    class SessionModule(private val flowDataProvider: FlowDataProvider) {
        /**
         * Returns null until FlowDataProvider.init has run.
         */
        fun currentSession(): SessionState? = flowDataProvider.flowData()
    }

    /**
     * The liveness ID check's use cases: its session token, enrollment and ID check, and the
     * FaceTec licence and start.
     */
    class LivenessModule(
        private val application: Application,
        private val apiService: APIService,
        private val loggingHandler: GallazaInternalLoggingHandlerUseCase,
    ) {
        private val enrollmentApi: EnrollmentApi by lazy {
            // Built from the controller's settings on first use, then kept for the module's
            // lifetime.
            ApiProvider.createEnrollmentApi(GallazaController.getInstance().settings)
        }

        /**
         * Every faceScanUseCase() result is given this same store.
         */
        private val licenceStore = LivelinessLicenseStore()

        fun sessionTokenUseCase(): LivenessSessionTokenUseCase = LivenessSessionTokenUseCase(apiService, loggingHandler)

        /**
         * Enrollment and ID check share the one enrollmentApi, but each call gets a new zip
         * preparer.
         */
        fun enrollmentUseCase(): LivenessEnrollmentUseCase =
            LivenessEnrollmentUseCase(enrollmentApi, PrepareZipFromZoomIdUseCase(application), loggingHandler)

        fun verifyIdUseCase(): IdCheckVerifyUseCase =
            IdCheckVerifyUseCase(enrollmentApi, PrepareZipFromZoomIdUseCase(application), loggingHandler)

        /**
         * Each call builds a new license use case over a new repository.
         */
        fun zoomLicenseUseCase(): ZoomLicenseUseCase = ZoomLicenseUseCase(ZoomLicenseRepository(apiService))

        fun faceScanUseCase(): SetZoomLicenseUseCase = SetZoomLicenseUseCase(licenceStore)

        /**
         * Each call builds a new initializer.
         */
        fun idScanUseCase(): ZoomSdkInitUseCase = ZoomSdkInitUseCase(ZoomInitializer())
    }

    /**
     * Builds the session state from the partner's settings once the initial loading is done.
     */
    class FlowDataProvider {
        /**
         * Stays null until init runs, and every flowData()!! in the provider depends on it.
         */
        private var flowData: SessionState? = null

        fun init(
            gallazaSettings: GallazaSettingsV2,
            partnerInfo: PartnerInfo,
            storeUserDetails: GallazaSessionStore,
            countries: List<Country>,
        ) {
            // Each call replaces the whole state with a new object. Objects given the earlier
            // state keep the earlier one.
            flowData = SessionState(partnerInfo, gallazaSettings, storeUserDetails, countries)
        }

        /**
         * These references are null until attach runs.
         */
        private var session: IdentificationSession? = null
        private var cameraSessionStore: CameraSessionStore? = null
        private var uploadStore: UploadedPhotosStore? = null
        private var networkModule: NetworkModule? = null
        private var schedulers: DispatcherProvider? = null

        /**
         * The session and the parts it runs with, kept beside its state.
         */
        fun attach(
            session: IdentificationSession,
            cameraSessionStore: CameraSessionStore,
            uploadStore: UploadedPhotosStore,
            networkModule: NetworkModule,
            schedulers: DispatcherProvider,
        ) {
            // Each call overwrites all five references together.
            this.session = session
            this.cameraSessionStore = cameraSessionStore
            this.uploadStore = uploadStore
            this.networkModule = networkModule
            this.schedulers = schedulers
        }

        /**
         * Returns the current state, or null before init.
         */
        fun flowData(): SessionState? = flowData
    }
}
