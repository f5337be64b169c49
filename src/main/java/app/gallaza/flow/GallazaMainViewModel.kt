/*
 * Runs one identification flow, from its start to its result, for the host activity and its
 * screens. startVerification builds the DIProvider and the first set of use cases once per view
 * model. When the initial loading data arrives, onInitialLoadingDataReceived calls initializeFlow,
 * which takes the session-scoped use cases from the same provider. Country, document type,
 * questionnaire, provider and NFC requests run as RxJava chains held in shared
 * CompositeDisposables, and their results come back as LiveData events. navigate() reads the
 * current document's state to choose the next screen. Most other members hand out LiveData owned
 * by the slice objects given to the constructor.
 */
package app.gallaza.flow

import app.session2.DocumentAnalysisStarter
import analysis.PhotoResultState
import analysis.PhotoUploadState
import android.app.Application
import android.content.Context
import android.net.Uri
import android.nfc.Tag
import android.nfc.tech.IsoDep
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import angle.detection.DocumentAngleDetector
import answers.Answer as QuestionnaireAnswer
import app.callbacks.ResultCallback
import app.callbacks.ResultDispatcher
import app.flow.GarreTecLoader
import app.gallaza.state.DocumentFlow
import app.gallaza.state.GallazaSessionStore
import app.initialdata.InitialLoadingDataViewModel
import alerts.LoadingAlertEvent
import filepick.FilePicker
import filepick.IntentFilePicker
import app.network.retry.retryFlowableWithDelay
import app.network.retry.retryObservableWithDelay
import app.processing.ProcessingState
import app.questionnaire.QuestionnaireFetcher
import app.questionnaire.QuestionnaireSubmitter
import app.results.AuthResultStore
import app.session.DocumentTypesFetcher
import app.session.GallazaApplication
import mappers.IdentificationFlowMapper
import app.session.PartnerInfoFetcher
import app.session2.DocumentAnalysisHandler
import app.session2.DocumentAnalysisSource
import app.session3.IdentificationSession
import app.session4.SessionState
import app.upload.PhotoUploadHandler
import app.confirmation.BackNavigationProvider
import cameraevents.CameraSessionEvent
import camerasession.BackgroundPhotoUploader
import app.upload.BackActionProvider
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaCallbackController
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaController
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaUserFlowController
import com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult.AuthenticationResultResponseInternal
import com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult.RetakeSteps
import com.gallaza.gallazaSdk.SdkResponseModels.GallazaError
import com.gallaza.gallazaSdk.api.initialization.GallazaSettingsV2
import com.gallaza.gallazaSdk.api.logging.GallazaLoggingHandlerUseCase
import com.gallaza.gallazaSdk.api.logging.GallazaLoggingTypeEnum
import com.gallaza.gallazaSdk.api.models.CustomWaitingFragment
import com.gallaza.gallazaSdk.api.models.GallazaFlowSettings
import com.gallaza.gallazaSdk.api.versioning.SdkVersionManager
import com.gallaza.gallazaSdk.camerasession.commoncamerasession.domain.model.SkipAnalysisEnum
import com.gallaza.gallazaSdk.camerasession.commoncamerasession.domain.model.event.GallazaCameraViewTypeEnum
import com.gallaza.gallazaSdk.core.domain.models.GallazaUploadItem
import com.gallaza.gallazaSdk.core.presentation.view.BaseSdkActivity
import com.gallaza.gallazaSdk.core.presentation.view.GallazaMainActivity
import com.gallaza.gallazaSdk.di.NFCDIProviderInjector
import app.nfc2.NfcDiProvider
import com.gallaza.gallazaSdk.features.privacypolicy.domain.models.SubmitPrivacyPolicy
import com.gallaza.gallazaSdk.features.questionnaire.domain.models.QuestionnaireList
import com.gallaza.gallazaSdk.features.questionnaire.domain.models.QuestionnaireSubmissionModel
import com.gallaza.gallazaSdk.idenfycore.extensions.livedataextensions.ForegroundBackgroundListener
import com.gallaza.gallazaSdk.idenfycore.models.documentTypeData.Step
import com.gallaza.gallazaSdk.idenfycore.networking.Resource
import com.gallaza.gallazaSdk.idenfycore.networking.models.requestBodies.AuthTokenRequest
import com.gallaza.gallazaSdk.idenfycore.networking.models.requestBodies.CountrySetRequest
import com.gallaza.gallazaSdk.idenfycore.networking.models.requestBodies.DocumentTypeRequest
import com.gallaza.gallazaSdk.idenfycore.networking.models.requestBodies.LivenessCheck
import com.gallaza.gallazaSdk.idenfycore.networking.models.responseBodies.PartnerInfo
import com.gallaza.gallazaSdk.idenfycore.presentation.models.InstructionEnum
import com.gallaza.gallazaSdk.identificationresults.data.models.InternalManualIdentificationStatus
import com.gallaza.gallazaSdk.logging.domain.GallazaInternalLoggingHandlerUseCase
import logging.IdenfySentryLoggingManager
import com.gallaza.gallazaSdk.navigation.domain.models.GallazaFlowType
import com.gallaza.gallazaSdk.navigation.domain.models.NFCOptionalFlowType
import com.gallaza.gallazaSdk.networking.domain.utils.apiservies.APIService
import com.gallaza.gallazaSdk.nfcreading.domain.models.NFCReadingKeyValuesModel
import com.gallaza.gallazaSdk.nfcreading.domain.usecases.NFCKeyValuesFetcher
import com.gallaza.gallazaSdk.nfcreading.domain.usecases.NFCReadingUseCase
import com.gallaza.gallazaSdk.nfcreading.domain.usecases.NFCDataUploader
import com.gallaza.gallazaSdk.nfcreading.domain.usecases.NFCReadingFailedUseCase
import com.gallaza.gallazaSdk.nfcreading.ui.uiviewmodel.NFCReadingResult
import com.gallaza.gallazaSdk.providerselection.domain.models.MFAMethodEnum
import com.gallaza.gallazaSdk.providerselection.domain.models.MFASubmissionModel
import com.gallaza.gallazaSdk.providerselection.domain.models.Provider
import com.gallaza.gallazaSdk.providerselection.domain.models.MiraliaLoggedIn
import com.gallaza.gallazaSdk.providerselection.domain.models.MiraliaLoginResponse
import com.gallaza.gallazaSdk.providerselection.domain.models.MiraliaMFARequired
import com.gallaza.gallazaSdk.providerselection.ui.models.MiraliaFlowTypeEnum
import country.Country
import country.selection.CountryListService
import country.selection.CountryProvider
import country.selection.IssuingCountrySetter
import di.DIProvider
import di.NetworkModule
import di.StorageModule
import display.ViewAction
import navigation.NavigationEvent
import display.ViewState
import documents.DocumentStep
import documents.IdentificationFlow
import app.results.UploadedPhotosStore
import result.UpdateState
import routing.Route
import exit.ExitState
import uiviewmodels.FaceState
import face.auth.ImagePreparer
import face.authentication.FaceAuthenticationData
import face.detection.FaceDetectionAnalyzer
import flow.DocumentTypeUploader
import identification.ErrorStateHolder
import identification.IdentificationFlow as HandleErrorUseCase
import identification.flow.IdentificationCanceller
import identification.flow.SessionStarter
import gallaza.identification.ManualResultSource
import identification.flow.SessionCleaner
import identification.flow.SessionTimer
import identification.result.RedirectModelState
import identification.result.toRedirectState
import errors.GallazaErrorMessages
import app.lifecycle.ConsumableEvent as Event
import gallaza.identification.IdentificationResultsPresenter
import gallaza.identification.IdentificationResultsStateProvider
import gallaza.identification.IdentificationStepsStateUpdater
import identification2.IdentificationResultSaver
import identification2.SavedStateResultWriter
import identification2.SuspectedStatusListener
import identificationresults.IdentificationResultsService
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.Locale
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import mlkit.MlKitFaceDetection
import mlkit.MlKitFaceDetectionImpl
import navigation.CountrySkippingNavigator
import navigation.DocumentSelectionNavigator
import privacypolicy.PrivacyPolicyRepository
import miralia.login.MfaSubmitter
import miralia.login.ProviderListApi
import miralia.login.ProviderLogin
import app.photo.CapturedBitmap
import sdkinfo.SdkInfo
import session.CurrentDocumentStepsManager
import session.FlowTimeTracker
import session.ResultsTimingUseCase
import session.StepTimingUseCase
import settings.InternalIdenfySettings
import stepmapping.StepsMapper
import app.state.CameraSessionStore
import upload.UploadFileHelper
import upload.getDisplayName

/**
 * The constructor's slice objects own most of the LiveData and state this class exposes, so many
 * members are one-line forwards to them. The class implements CoroutineScope itself, with job +
 * Dispatchers.Main, so its plain launch calls and the private scope share one SupervisorJob that
 * onCleared cancels. It implements MiraliaLoginSource only through the miraliaLoginResponse
 * override, which returns the routing slice's LiveData.
 */
class GallazaMainViewModel(
    val application: Application,
    private val gallazaFlowCheckingImpl: AttemptCounter,
    private val gallazaRoutingImpl: MainFlowViewModel,
    private val gallazaUIVisibilityImpl: VerificationUiState,
    private val handleOnSDKCloseSliceImpl: UserExitHandler,
    private val identificationResultsHandlerSliceImpl: AuthenticationResultHolder,
    private val identificationUserDetailsSliceImpl: IdentificationViewModel,
    private val observeGallazaErrorSliceImpl: ErrorViewModel,
    private val observeAppInBackgroundSliceImpl: ForegroundStateMonitor,
    private val livenessCheckSliceImpl: ZoomIdCheckSupport,
    private val gallazaSettingsCheckingImpl: LanguageSettingsHolder,
    private val startSessionSliceImpl: StartSessionViewModel,
    private val documentAnalyzationSliceImpl: DocumentAnalysisViewModel,
    private val photoUploadSliceImpl: PhotoUploadSlice,
    private val nfcFlowSliceImpl: NfcReadingViewModel,
    val savedStateHandle: SavedStateHandle
) : ViewModel(), CoroutineScope, MiraliaLoginSource {

    /**
     * Assigned in initUseCases from the identification results module's settingsStore. Like the
     * other lateinit fields filled there, it throws UninitializedPropertyAccessException if read
     * before startVerification has run.
     */
    lateinit var updateIdentificationWithSuspectedStatus: SuspectedStatusListener

    /**
     * Built in initUseCases from the DI country list service, a PartnerInfoFetcher and the
     * internal logging handler. The fetcher shares the storeUserDetailsDetails instance that is
     * configured just before it.
     */
    internal lateinit var initialLoadingUseCase: GallazaApplication

    /**
     * The error sink for every RxJava chain in this class: each subscribe passes its throwable to
     * onError. It is assigned early in initUseCases so that photoUploadSliceImpl.initialize can
     * receive it.
     */
    lateinit var handleErrorUseCase: HandleErrorUseCase

    lateinit var identificationResultsService: IdentificationResultsService

    lateinit var storeIdentificationCallbackStatusRegular: AuthResultStore

    lateinit var callbacksHandlingUseCase: ResultDispatcher

    internal lateinit var setIdentificationStatusAfterStateRestorationUseCase: IdentificationResultSaver

    internal lateinit var setIdentificationStatusOnSavedInstanceUseCase: SavedStateResultWriter

    private lateinit var getDocumentTypesUseCase: DocumentTypesFetcher

    /**
     * Holds the document the user is working on. Many methods below call getCurrentDocument()!!,
     * so they require setCurrentDocument to have run first, through setDocumentType or
     * onDocumentUpdated.
     */
    lateinit var currentDocumentStore: DocumentFlow

    lateinit var cameraUIParametersStore: CameraSessionStore

    private lateinit var getNFCKeyValuesUseCase: NFCKeyValuesFetcher

    private lateinit var getProviderListUseCase: ProviderListApi

    internal lateinit var checkProviderCredentialsUseCase: ProviderLogin

    lateinit var faceDetectionUseCase: FaceDetectionAnalyzer

    /**
     * Assigned in initializeFlow, not in initUseCases. ElroTorState calls it, so those calls throw
     * until the initial loading data has been received.
     */
    internal lateinit var documentAngleDetectionUseCase: DocumentAngleDetector

    private lateinit var getGarreTecFileUseCase: GarreTecLoader

    lateinit var faceAuthenticationInfoStore: FaceAuthenticationData

    private lateinit var getLocalCountryListUseCase: CountryProvider

    /**
     * The session state built by the flow data provider in initializeFlow; it stays null until
     * then. Most flow methods dereference it with !!, and several public aliases further down
     * return this same object.
     */
    var identificationFlowData: SessionState? = null
        private set

    /**
     * Filled from the DI provider in initUseCases; no member shown here reads it.
     */
    private var sessionDataUseCase: GallazaSessionStore? = null

    private lateinit var setDocumentTypeToAPIUseCase: DocumentTypeUploader

    private lateinit var setIssuingCountryToAPIUseCase: IssuingCountrySetter

    /**
     * Both timing use cases are taken from the DI provider in initializeFlow, so they stay null
     * until the initial loading data is received.
     */
    var stepTimingUseCase: StepTimingUseCase? = null
        private set

    var resultsTimingUseCase: ResultsTimingUseCase? = null
        private set

    internal lateinit var getIdentificationStepsStateUIUseCase: IdentificationResultsStateProvider

    lateinit var storeUserDetailsDetails: GallazaSessionStore

    /**
     * Taken from the DI provider in initializeFlow and may stay null if the provider returns none.
     * Methods that use !! on it, such as submitDocumentType, navigateFromPhotoResults and
     * onDocumentUpdated, require a session.
     */
    var identificationSession: IdentificationSession? = null
        private set

    private var documentAnalyzer: DocumentAnalysisHandler? = null

    /**
     * The analysis counter and on/off flag that retakeDocument, onDocumentUpdated and
     * isAnalysisEnabled use. It is lateinit and assigned only in initializeFlow.
     */
    private lateinit var storeDocumentAnalyzationData: ProcessingState

    /**
     * Assigned in initUseCases. initializeFlow dereferences it with !! to attach the flow data, so
     * initUseCases has to run first.
     */
    var identificationStepsStateUpdater: IdentificationStepsStateUpdater? = null
        private set

    var identificationResultsPresenter: IdentificationResultsPresenter? = null
        private set

    var captureFeedbackUseCase: DocumentAnalysisHandler? = null
        private set

    lateinit var getIssuingCountryNavigationDestinationUseCase: CountrySkippingNavigator

    /**
     * Assigned in initializeFlow from the DI provider. identificationNavigationStore exposes it
     * internally under another name.
     */
    internal var issuingCountryNavigator: DocumentSelectionNavigator? = null
        private set

    lateinit var handleBackActionFromConfirmationViewUseCase: BackNavigationProvider

    lateinit var handleBackActionFromOnBoardingViewUseCase: BackNavigationProvider

    internal lateinit var handleCameraSessionBackActionUseCase: BackActionProvider

    lateinit var nfcReadingUseCase: NFCReadingUseCase

    internal lateinit var setNFCReadingFailedUseCase: NFCReadingFailedUseCase

    lateinit var sendNFCDataGroupsUseCase: NFCDataUploader

    internal lateinit var navigateFromIdentificationResultsUseCase: BackActionProvider

    private lateinit var submitMFAResponseUseCase: MfaSubmitter

    private lateinit var fetchQuestionnaireUseCase: QuestionnaireFetcher

    private lateinit var submitQuestionnaireUseCase: QuestionnaireSubmitter

    private lateinit var submitPrivacyPolicyUseCase: PrivacyPolicyRepository

    lateinit var diProvider: DIProvider

    lateinit var internalStorageManager: UploadFileHelper

    /**
     * Set by onInitialLoadingDataReceived. fetchDocumentTypes writes the mapped document types
     * into it, and clearDocumentTypes empties that list, both through ?. so nothing happens while
     * it is null.
     */
    var initialLoadingData: InitialLoadingDataViewModel? = null

    var mlKitFaceDetection: MlKitFaceDetection? = null
        private set

    /**
     * A fresh tracker is created with the view model, and nothing shown here replaces it.
     */
    var flowTimeTracker: FlowTimeTracker = FlowTimeTracker()
        private set

    // Set once the use cases are built; a recreated activity reuses them
    private var sessionInitMarker: Any? = null

    /**
     * Stores the isRestored argument of every startVerification call, including calls that return
     * early because the use cases already exist.
     */
    private var isRestored: Boolean = false

    /**
     * lateinit; assigned in initialize. isFaceAuthenticationOnly, getInstructions and the request
     * builders read it, so they require startVerification to have run.
     */
    lateinit var gallazaSettings: GallazaSettingsV2

    /**
     * Starts as a default instance and is replaced by the one passed to startVerification.
     * initialize assigns it before initUseCases, because initUseCases hands this property to
     * storeUserDetailsDetails.configure and to the settings slice.
     */
    var gallazaInternalSettings: InternalIdenfySettings = InternalIdenfySettings()
        private set

    private var _providers = MutableLiveData<List<Provider>>()

    private var _questionnaire = MutableLiveData<Pair<QuestionnaireList, List<Country>>>()

    private var _questionnaireSubmitted = MutableLiveData<Event<Boolean>>()

    var isPhotoUploadInProgress: Boolean = false

    /**
     * Backing value for documentTypes. The init block forwards each non-null value into
     * documentTypesEvent, so writing null (as clearDocumentTypes does) updates observers of
     * documentTypes but emits no one-time event.
     */
    private var _documentTypes = MutableLiveData<List<IdentificationFlow>?>()

    val documentTypesEvent = MediatorLiveData<Event<List<IdentificationFlow>>>()

    private val _countries = MutableLiveData<List<Country>>()

    /**
     * Set to loading by startVerification. It is later posted as success by fetchDocumentTypes,
     * with its loadingData argument, or directly by checkGarreTecOrNavigate when no document types
     * are fetched. A failed document type request goes to handleErrorUseCase, not into this
     * resource.
     */
    var initialLoadingResource = MediatorLiveData<Resource<InitialLoadingDataViewModel?>>()
        private set

    lateinit var apiService: APIService

    /**
     * Passed into the DIProvider and into the session-start and photo-upload slices, so one
     * CompositeDisposable instance is shared by their subscriptions and this class's NFC key,
     * country and document type calls. onCleared disposes it for all of them.
     */
    var disposables = CompositeDisposable()
        private set

    /**
     * Holds the per-request subscriptions: document types, questionnaire, providers, privacy
     * policy, photo results and whatever the analysis slice adds, since setup gives it this
     * container. cancelPhotoUpload clears it, which disposes every one of those in-flight
     * requests, not just the upload.
     */
    var requestDisposables = CompositeDisposable()
        private set

    /**
     * Given to the DIProvider. This class never adds to it and only disposes it in onCleared.
     */
    val nfcDisposables = CompositeDisposable()

    private val flowDisposables = CompositeDisposable()

    val cameraDisposables = CompositeDisposable()

    var isInstructionsShown: Boolean = false

    var nfcRequiredEvent = MutableLiveData<Event<Boolean>>()
        private set

    /**
     * What the capture screen is told about its step, such as a skipped step.
     */
    val cameraSessionEvent = MutableLiveData<Event<CameraSessionEvent>>()

    /**
     * A SupervisorJob, so one failing child coroutine does not cancel its siblings. Both
     * coroutineContext and scope are built on this same job, so cancelling it in onCleared stops
     * coroutines launched either way.
     */
    private var job: Job = SupervisorJob()

    /**
     * Runs on Dispatchers.Main. It is bound into the photo upload slice and used for background
     * photo uploads and face-authentication photo preparation.
     */
    private var scope: CoroutineScope = CoroutineScope(job + Dispatchers.Main)

    /**
     * Read lazily from the GallazaController singleton on first use. That first use comes through
     * gallazaInternalLoggingHandler, which startVerification touches before anything else.
     */
    private val gallazaLoggingHandler: GallazaLoggingHandlerUseCase by lazy {
        GallazaController.getInstance().getLoggingHandler()
    }

    val loggingRepository: IdenfySentryLoggingManager by lazy {
        IdenfySentryLoggingManager()
    }

    /**
     * Combines the logging repository and the controller's handler. The same instance is handed to
     * the DIProvider, the fetchers and the upload helper, so partner info set on it in
     * initializeFlow is visible to all of them.
     */
    val gallazaInternalLoggingHandler: GallazaInternalLoggingHandlerUseCase by lazy {
        GallazaInternalLoggingHandlerUseCase(loggingRepository, gallazaLoggingHandler)
    }

    val providers: LiveData<List<Provider>>
        get() = _providers

    val questionnaire: LiveData<Pair<QuestionnaireList, List<Country>>>
        get() = _questionnaire

    val questionnaireSubmitted: LiveData<Event<Boolean>>
        get() = _questionnaireSubmitted

    val documentTypes: LiveData<List<IdentificationFlow>?>
        get() = _documentTypes

    val countries: LiveData<List<Country>>
        get() = _countries

    /**
     * No backing field: the value lives in identificationUserDetailsSliceImpl, and writing this
     * property replaces the slice's holder. The next four properties forward to their slices in
     * the same way.
     */
    var identificationCallbackStatusHolder: AuthResultStore
        get() = identificationUserDetailsSliceImpl.identificationCallbackStatusHolder
        set(value) {
            identificationUserDetailsSliceImpl.identificationCallbackStatusHolder = value
        }

    var stepInstructionsProvider: CurrentDocumentStepsManager
        get() = identificationUserDetailsSliceImpl.getCurrentDocumentStepsManager
        set(value) {
            identificationUserDetailsSliceImpl.getCurrentDocumentStepsManager = value
        }

    /**
     * initUseCases writes this before calling observeGallazaErrorSliceImpl.loadError, so the slice
     * reads from the holder taken from the DI provider.
     */
    var errorStateHolder: ErrorStateHolder
        get() = observeGallazaErrorSliceImpl.gallazaErrorUiUseCase
        set(value) {
            observeGallazaErrorSliceImpl.gallazaErrorUiUseCase = value
        }

    var backgroundPhotoUploader: BackgroundPhotoUploader
        get() = photoUploadSliceImpl.backgroundPhotoUploader
        set(value) {
            photoUploadSliceImpl.backgroundPhotoUploader = value
        }

    var preparePhotoForFaceAuthenticationUseCase: ImagePreparer
        get() = photoUploadSliceImpl.prepareImageForFaceAuthenticationUseCase
        set(value) {
            photoUploadSliceImpl.prepareImageForFaceAuthenticationUseCase = value
        }

    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    /**
     * Called with only a country code from selectIssuingCountry, so loadingData defaults to null.
     * For example, selecting country X sends CountrySetRequest(X, token); on success, with
     * garreTec off, fetchDocumentTypes(null) runs and finally posts Resource.success(null). A null
     * initialLoadingData counts as garreTec off.
     */
    private fun setIssuingCountry(issuingCountry: String, loadingData: InitialLoadingDataViewModel? = null) {
        val request = CountrySetRequest(issuingCountry, gallazaSettings.authToken)
        setIssuingCountryToAPIUseCase.setIssuingCountry(request, disposables) {
            if (initialLoadingData?.partnerInfo?.garreTec == true) {
                // With garreTec on, the file path is emitted first and document types are fetched
                // only inside the loader's callback. If the loader never calls back, no types are
                // fetched.
                getGarreTecFileUseCase.load(issuingCountry) { path ->
                    garreTecPath().value = Event(path)
                    fetchDocumentTypes(loadingData)
                }
            } else {
                fetchDocumentTypes(loadingData)
            }
        }
    }

    /**
     * Stores the document before building the request, so getCurrentDocument()!! is non-null on
     * the next line.
     */
    private fun submitDocumentType(document: IdentificationFlow, callback: () -> Unit) {
        currentDocumentStore.setCurrentDocument(document)
        val documentTypeName = currentDocumentStore.getCurrentDocument()!!.documentTypeData.type.name
        // Takes the auth token from the GallazaController singleton's settings, not from this view
        // model's gallazaSettings field.
        val request = DocumentTypeRequest(GallazaController.getInstance().settings.authToken, documentTypeName)
        // In face-authentication-only mode no request is sent. The session records the audit step
        // and is finished, and the callback runs synchronously before this method returns.
        if (isFaceAuthenticationOnly()) {
            identificationSession!!.setAuditStep(document)
            identificationSession!!.finishSession()
            callback()
        } else {
            setDocumentTypeToAPIUseCase.setDocumentType(document, request, disposables, callback)
        }
    }

    /**
     * Called once the partner info is known. It has to run after initUseCases, because it
     * dereferences identificationStepsStateUpdater and uses currentDocumentStore,
     * faceDetectionUseCase and handleErrorUseCase. Steps that read flowData() depend on the
     * provider's init and attach calls running first.
     */
    private fun initializeFlow(partnerInfo: PartnerInfo, gallazaSettings: GallazaSettingsV2, countries: List<Country>) {
        gallazaInternalLoggingHandler.setPartnerInfo(partnerInfo)
        // A fragment recorded by the logging handler before partner info was available is logged
        // now as an error event, using that fragment's name as the message.
        if (gallazaInternalLoggingHandler.lastOpenedFragment != null) {
            gallazaInternalLoggingHandler.logEvent(
                GallazaLoggingTypeEnum.ERROREVENT.tag,
                gallazaInternalLoggingHandler.lastOpenedFragment!!
            )
        }
        // init gives the flow data provider its settings, partner info, store and countries;
        // attach then wires in the session, stores, network and schedulers. The flowData() calls
        // further down read the object these two calls produce.
        diProvider.flowDataProvider().init(gallazaSettings, partnerInfo, storeUserDetailsDetails, countries)
        diProvider.flowDataProvider().attach(
            diProvider.identificationSession(),
            diProvider.cameraSessionStore(),
            diProvider.uploadStore(),
            diProvider.networkModule(),
            diProvider.schedulers()
        )
        val session = diProvider.identificationSession()
        identificationSession = session
        photoUploadSliceImpl.uploadPdfUseCase = diProvider.pdfUploader()
        // Null when the provider returns no session, as does the enrollment handler skipped on the
        // next lines.
        sessionUseCase = session?.let { SessionCleaner(it) }
        session?.setLoggingHandler(gallazaInternalLoggingHandler)
        session?.let { setLivenessEnrollment(it) }
        getIssuingCountryNavigationDestinationUseCase = diProvider.issuingCountryNavigationUseCase()
        issuingCountryNavigator = diProvider.issuingCountryNavigator()
        // The !! requires flowData() to be non-null once init and attach have run.
        identificationStepsStateUpdater!!.attach(diProvider.flowDataProvider().flowData()!!)
        backgroundPhotoUploader = diProvider.backgroundPhotoUploader()
        // From here the set* calls place provider-built use cases into the slices, for example the
        // session starter into startSessionSliceImpl and the analysis sources into
        // documentAnalyzationSliceImpl.
        setSessionStartHandler(diProvider.sessionStartHandler())
        setDocumentTypeToAPIUseCase = diProvider.setDocumentTypeToAPIUseCase()
        setDocumentStepStore(diProvider.documentStepStore())
        setIssuingCountryToAPIUseCase = diProvider.setIssuingCountryToAPIUseCase()
        stepTimingUseCase = diProvider.stepTimingUseCase()
        resultsTimingUseCase = diProvider.resultsTimingUseCase()
        documentAnalyzer = diProvider.documentAnalyzer()
        storeDocumentAnalyzationData = diProvider.storeDocumentAnalyzationData()
        identificationResultsPresenter = diProvider.identificationResultsPresenter()
        identificationFlowData = diProvider.flowDataProvider().flowData()
        setAnalysisResultHandler(diProvider.analysisResultHandler())
        setAnalysisConfig(diProvider.analysisConfig())
        setSdkCloseHandler(diProvider.sdkCloseHandler())
        handleBackActionFromConfirmationViewUseCase = diProvider.backActionFromConfirmationUseCase()
        handleBackActionFromOnBoardingViewUseCase = diProvider.backActionFromOnBoardingUseCase()
        handleCameraSessionBackActionUseCase = diProvider.cameraSessionBackActionUseCase()
        captureFeedbackUseCase = diProvider.captureFeedbackUseCase()
        setNFCReadingFailedUseCase = diProvider.setNFCReadingFailedUseCase()
        sendNFCDataGroupsUseCase = diProvider.sendNFCDataGroupsUseCase()
        navigateFromIdentificationResultsUseCase = diProvider.navigateFromIdentificationResultsUseCase()
        setPhotoUploadHandler(diProvider.photoUploadHandler())
        checkProviderCredentialsUseCase = diProvider.checkProviderCredentialsUseCase()
        documentAngleDetectionUseCase = diProvider.documentAngleDetectionUseCase()
        submitMFAResponseUseCase = diProvider.submitMFAResponseUseCase()
        fetchQuestionnaireUseCase = diProvider.fetchQuestionnaireUseCase()
        submitQuestionnaireUseCase = diProvider.submitQuestionnaireUseCase()
        submitPrivacyPolicyUseCase = diProvider.submitPrivacyPolicyUseCase()
        // Passes the flow data read just above; faceDetectionUseCase was assigned in initUseCases.
        faceDetectionUseCase.setFlowData(identificationFlowData)
        // When the country list leaves one country, the user-flow controller is told its code and
        // the session skips manual country choice.
        when (val selection = countries.toRedirectState()) {
            is RedirectModelState.SingleRedirectModel -> {
                GallazaUserFlowController.onIssuingCountrySelected(selection.country.code)
                identificationSession?.skipAnalysis()
            }
            // For an empty redirect model the user still picks the country, so nothing is called.
            RedirectModelState.EmptyRedirectModel -> Unit
        }
        // A new steps manager replaces the previous one on every call, built on the current flow
        // data; the !! requires it.
        stepInstructionsProvider = CurrentDocumentStepsManager(identificationFlowData!!)
        // Called last, so the slice receives stores that initializeFlow has already filled,
        // including storeDocumentAnalyzationData.
        identificationUserDetailsSliceImpl.setup(
            identificationFlowData!!,
            currentDocumentStore,
            storeDocumentAnalyzationData,
            gallazaInternalSettings
        )
    }

    /**
     * Subscribes on the provider's IO scheduler and observes on its main scheduler, so the success
     * lambda can write LiveData values directly. The subscription is added to requestDisposables,
     * so cancelPhotoUpload also cancels it.
     */
    private fun fetchDocumentTypes(loadingData: InitialLoadingDataViewModel?) {
        requestDisposables.add(
            getDocumentTypesUseCase.getDocumentTypes()
                .subscribeOn(diProvider.schedulers().getIoDispatcher())
                .observeOn(diProvider.schedulers().getMainDispatcher())
                .subscribe({ documentTypeList ->
                    val nfcRequired = identificationFlowData!!.partnerInfo.nfcRequired
                    // Worked cases: partner nfcOptional true with flow type NFC_OFF or
                    // TRUSTED_SERVICE gives false. nfcOptional true with any other type, including
                    // null, gives true. nfcOptional false or null gives false.
                    val nfcOptionalEnabled = if (identificationFlowData?.partnerInfo?.nfcOptional == true) {
                        identificationFlowData?.nfcOptionalFlowType != NFCOptionalFlowType.NFC_OFF &&
                            identificationFlowData?.nfcOptionalFlowType != NFCOptionalFlowType.TRUSTED_SERVICE
                    } else {
                        false
                    }
                    val documentTypes = IdentificationFlowMapper.mapToIdentificationFlow(documentTypeList, nfcRequired, nfcOptionalEnabled)
                    // The mapped list is written to three places: the session's available types,
                    // _documentTypes (which also fires documentTypesEvent) and initialLoadingData.
                    identificationFlowData!!.availableDocumentsTypes = documentTypes
                    setDocumentTypes(documentTypes)
                    initialLoadingData?.documentTypes = documentTypes
                    // postValue delivers on a later main-thread pass even though this lambda
                    // already runs on main. It carries the loadingData argument, which is null
                    // when the fetch came from selectIssuingCountry.
                    initialLoadingResource.postValue(Resource.success(loadingData))
                }, { error ->
                    handleErrorUseCase.onError(error)
                })
        )
    }

    /**
     * A locale already chosen in the settings wins. Otherwise the partner's locale is written into
     * gallazaSettings.selectedLocale, so the settings object is changed. Example: selectedLocale
     * null and partner "de" stores "de" and fires the event. If both are null, no event fires.
     */
    private fun applyLocale(gallazaSettings: GallazaSettingsV2, partnerInfo: PartnerInfo) {
        var locale = partnerInfo.locale
        if (gallazaSettings.selectedLocale != null) {
            locale = gallazaSettings.selectedLocale!!
        } else {
            gallazaSettings.selectedLocale = partnerInfo.locale
        }
        if (locale != null) {
            localeChangedEvent().value = Event(true)
        }
    }

    /**
     * Routes after a successful provider login by the type from getMiraliaFlowType. REGULAR hands
     * control back to the activity. RETAKE resets the current document's flow, marks the retake
     * and emits the retake navigation with false. RETAKE_ONLY_LOGIN ends the flow, because the
     * login was the only step retaken.
     */
    fun handleMiraliaFlow(activity: GallazaMainActivity) {
        when (getMiraliaFlowType()) {
            MiraliaFlowTypeEnum.REGULAR -> activity.continueAfterMiraliaLogin()
            MiraliaFlowTypeEnum.RETAKE -> {
                currentDocumentStore.resetFlow()
                miraliaRetake().value = true
                navigateToRetake().value = Event(false)
            }
            MiraliaFlowTypeEnum.RETAKE_ONLY_LOGIN -> {
                // When a host has registered an in-process results handler, the controller is
                // given the mapped steps and the fragment it returns is shown as the waiting
                // screen. Otherwise the flow-finished event fires.
                if (GallazaCallbackController.gallazaInProcessIdentificationResultsHandler != null) {
                    val steps = StepsMapper.map(currentDocumentStore.getCurrentDocument()!!.combinedSteps)
                    val fragment = GallazaCallbackController.onGallazaFlowFinished(GallazaFlowSettings(steps))
                    customWaitingFragmentEvent().value = Event(fragment)
                } else {
                    finishFlowEvent().value = Event(true)
                }
                // Runs for RETAKE_ONLY_LOGIN whichever branch above ran, and is skipped when no
                // presenter has been set.
                identificationResultsPresenter?.onStart()
            }
        }
    }

    /**
     * Builds the use cases that do not need partner info. Order matters: storeUserDetailsDetails
     * is configured before the fetchers receive it, errorStateHolder is set before loadError reads
     * it, and handleErrorUseCase is assigned before photoUploadSliceImpl.initialize receives it.
     */
    private fun initUseCases(
        application: Application,
        gallazaSettings: GallazaSettingsV2,
        callbacksDeliveryUseCase: ResultCallback
    ) {
        getLocalCountryListUseCase = diProvider.getLocalCountryListUseCase()
        faceAuthenticationInfoStore = diProvider.faceAuthenticationInfoStore()
        faceDetectionUseCase = diProvider.faceDetectionUseCase()
        identificationCallbackStatusHolder = diProvider.identificationCallbackStatusHolder()
        handleErrorUseCase = diProvider.handleErrorUseCase()
        storeUserDetailsDetails = diProvider.storeUserDetailsDetails()
        currentDocumentStore = diProvider.currentDocumentStore()
        // Reads the gallazaInternalSettings property, which initialize has already replaced with
        // the caller's settings.
        storeUserDetailsDetails.configure(gallazaSettings, gallazaInternalSettings)
        getDocumentTypesUseCase = DocumentTypesFetcher(
            application,
            apiService,
            storeUserDetailsDetails,
            gallazaInternalLoggingHandler
        )
        initialLoadingUseCase = GallazaApplication(
            application,
            diProvider.countryListService(),
            PartnerInfoFetcher(apiService, storeUserDetailsDetails, gallazaInternalLoggingHandler),
            gallazaInternalLoggingHandler
        )
        updateIdentificationWithSuspectedStatus =
            diProvider.identificationResultsModule().settingsStore
        sessionDataUseCase = diProvider.sessionDataUseCase()
        errorStateHolder = diProvider.errorStateHolder()
        // Errors stored by the error flow come back as the error to hand to the caller.
        observeGallazaErrorSliceImpl.loadError()
        getIdentificationStepsStateUIUseCase = diProvider.getIdentificationStepsStateUIUseCase()
        storeIdentificationCallbackStatusRegular = diProvider.storeIdentificationCallbackStatusRegular()
        identificationStepsStateUpdater = diProvider.identificationStepsStateUpdater()
        callbacksHandlingUseCase = diProvider.identificationResultsModule().verifier
        // A recreated activity reaches only this setDelivery call again, through the early return
        // in startVerification, so results go to the newest callback.
        callbacksHandlingUseCase.setDelivery(callbacksDeliveryUseCase)
        identificationResultsService = diProvider.identificationResultsService()
        setIdentificationStatusAfterStateRestorationUseCase =
            diProvider.identificationResultsModule().sessionRepository
        setIdentificationStatusOnSavedInstanceUseCase =
            diProvider.identificationResultsModule().storage
        cameraUIParametersStore = diProvider.cameraUIParametersStore()
        // The slices receive disposables or requestDisposables here, so onCleared's dispose calls
        // end their subscriptions too.
        startSessionSliceImpl.initialize(gallazaSettings, disposables)
        gallazaSettingsCheckingImpl.setup(gallazaSettings, gallazaInternalSettings)
        documentAnalyzationSliceImpl.setup(requestDisposables, diProvider.schedulers())
        photoUploadSliceImpl.initialize(disposables, handleErrorUseCase)
        nfcReadingUseCase = diProvider.nfcReadingUseCase()
        getNFCKeyValuesUseCase = diProvider.getNFCKeyValuesUseCase()
        getProviderListUseCase = diProvider.getProviderListUseCase()
        // A new MlKitFaceDetectionImpl is created here; it is not taken from the DI provider.
        mlKitFaceDetection = MlKitFaceDetectionImpl()
        getGarreTecFileUseCase = diProvider.getGarreTecFileUseCase()
        photoUploadSliceImpl.getResizedBitmapUseCase = diProvider.bitmapResizer()
        preparePhotoForFaceAuthenticationUseCase = diProvider.preparePhotoForFaceAuthenticationUseCase()
    }

    /**
     * The DIProvider is built before apiService and initUseCases, which both read it. The internal
     * settings are stored before initUseCases passes them on.
     */
    private fun initialize(
        gallazaSettings: GallazaSettingsV2,
        gallazaInternalSettings: InternalIdenfySettings,
        callbacksDeliveryUseCase: ResultCallback
    ) {
        this.gallazaSettings = gallazaSettings
        // The passport reading module is put in place before the DI reads it.
        NfcDiProvider.install()
        identificationUserDetailsSliceImpl.setGallazaSettings(gallazaSettings)
        internalStorageManager = UploadFileHelper(application, gallazaInternalLoggingHandler)
        diProvider = DIProvider(
            application,
            NetworkModule.getInstance(),
            StorageModule.getInstance(),
            NFCDIProviderInjector.NFCDIProvider,
            disposables,
            requestDisposables,
            nfcDisposables,
            gallazaInternalLoggingHandler,
            gallazaRoutingImpl
        )
        this.gallazaInternalSettings = gallazaInternalSettings
        apiService = diProvider.networkModule().apiService()
        // Binds the coroutine scope to the upload slice before any upload can start.
        photoUploadSliceImpl.bindScope(scope)
        initUseCases(application, gallazaSettings, callbacksDeliveryUseCase)
        identificationUserDetailsSliceImpl.setFaceAuthenticationInfoStore(faceAuthenticationInfoStore)
    }

    /**
     * Subscribes to the session's photo upload results with Schedulers.io and the Android main
     * thread directly, not the provider's schedulers. Each result is turned into UI state and then
     * marked as handled. A null session throws here.
     */
    private fun navigateFromPhotoResults() {
        requestDisposables.add(
            identificationSession!!.getPhotoUploadResults()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ model ->
                    Log.d("gallazaSDKLog", "navigateFromPhotoResultsIntent delivered: $model")
                    // Only success == true counts as success; false or null produces a Failed
                    // state carrying the error message, whether the user can continue and whether
                    // the image was uploaded.
                    if (model.success == true) {
                        photoUploadState().value = Event(PhotoUploadState.Success(model.isImageUploaded))
                    } else {
                        photoUploadError().value = PhotoResultState.Failed(model.errorMessage, model.canContinue, model.isImageUploaded)
                    }
                    identificationSession!!.onPhotoResultHandled()
                }, { error ->
                    handleErrorUseCase.onError(error)
                })
        )
    }

    /**
     * The remaining steps are set, stored document images are deleted and the next step is shown
     * only after the type has been accepted; the analysis then waits for the document's uploads.
     */
    fun setDocumentType(document: IdentificationFlow) {
        // The flow data's document type is updated before the submission, so it keeps the new type
        // even if the request later fails.
        identificationFlowData!!.documentType = document.documentTypeData.type
        submitDocumentType(document) {
            setSteps(currentDocumentStore.getCurrentDocument()!!.combinedSteps)
            internalStorageManager.clearStepCache()
            showNextStep()
            resumeAnalysis()
        }
    }

    /**
     * The rectangle overlay is used only for non-face steps that the session marks as smart-engine
     * steps. With no current document, currentStep() is null, the comparison passes and the !!
     * throws.
     */
    fun cameraViewType(): GallazaCameraViewTypeEnum {
        if (currentStep() != "FACE") {
            if (identificationFlowData?.isSmartEngineStep(currentStep()!!) == true) {
                return GallazaCameraViewTypeEnum.WithRectangle
            }
        }
        return GallazaCameraViewTypeEnum.WithoutRectangle
    }

    /**
     * Resets the session flow and the analysis counter, clears the initial agreement flag and
     * sends ViewAction.Reset so the analysis view starts over. storeDocumentAnalyzationData must
     * already be set by initializeFlow.
     */
    fun retakeDocument() {
        identificationSession?.resetFlow()
        storeDocumentAnalyzationData.resetCounter()
        setAddInitialAgreementFragment(false)
        analysisAction().value = ViewAction.Reset
    }

    /**
     * A retake whose document has exactly one step, and that step is the Miralia step, only needs
     * the login again (RETAKE_ONLY_LOGIN). Any other retake is RETAKE. Missing flow data or a
     * non-retake flow gives REGULAR.
     */
    fun getMiraliaFlowType(): MiraliaFlowTypeEnum {
        val flowType = identificationFlowData?.flowType
        var miraliaFlowType = MiraliaFlowTypeEnum.REGULAR

        if (flowType == GallazaFlowType.RETAKE) {
            // Worked cases for a retake: combined steps [MIRALIA] give RETAKE_ONLY_LOGIN;
            // [MIRALIA, FACE] or [FACE] give RETAKE. A retake without a current document throws at
            // the !!.
            if (currentDocumentStore.getCurrentDocument()!!.combinedSteps.size == 1) {
                val miraliaStep = currentDocumentStore.getCurrentDocument()!!.combinedSteps
                    .firstOrNull { it.getName() == Step.MIRALIA.jsonName }
                if (miraliaStep != null) {
                    return MiraliaFlowTypeEnum.RETAKE_ONLY_LOGIN
                }
            }
            miraliaFlowType = MiraliaFlowTypeEnum.RETAKE
        }

        return miraliaFlowType
    }

    /**
     * Each value the retried Flowable emits that passes NotProcessingFilter is mapped by
     * NfcValuesMapper into the key values model, logged and emitted as a one-time event. The
     * subscription goes into disposables, so cancelPhotoUpload does not stop it.
     */
    fun fetchNFCKeyValues() {
        disposables.add(
            getNFCKeyValuesUseCase.fetchKeyValues(gallazaSettings.authToken)
                .retryFlowableWithDelay(5, 5L, false)
                .filter(NotProcessingFilter)
                .map(NfcValuesMapper)
                .subscribeOn(diProvider.schedulers().getIoDispatcher())
                .observeOn(diProvider.schedulers().getMainDispatcher())
                .subscribe({ model ->
                    gallazaInternalLoggingHandler.logEvent(
                        GallazaLoggingTypeEnum.NETWORKREQEUST.tag,
                        "finished - nfc/init"
                    )
                    nfcKeyValuesEvent().value = Event(model)
                }, { error ->
                    handleErrorUseCase.onError(error)
                })
        )
    }

    /**
     * Replaces the working document after an edit, in a fixed order: resume and reset the session,
     * give it the new step source, store the document and its steps, and tell the analysis view.
     * Then NFC is flagged when needed and navigate picks the screen. identificationSession must
     * not be null past the first call.
     */
    fun onDocumentUpdated(updatedDocument: IdentificationFlow) {
        identificationSession?.onResume()
        storeDocumentAnalyzationData.setEnabled(true)
        identificationSession!!.resetFlow()
        identificationSession!!.setStepSource(updatedDocument)
        currentDocumentStore.setCurrentDocument(updatedDocument)
        setSteps(updatedDocument.combinedSteps.toMutableList())
        analysisAction().value = ViewAction.DocumentUpdated(updatedDocument)
        // The event fires only when the updated document has an NFC step; a document without one
        // emits nothing here.
        if (updatedDocument.hasNfcStep()) {
            nfcRequiredEvent.value = Event(true)
        }
        navigate()
    }

    /**
     * The types list in the loading data becomes empty and _documentTypes becomes null. Because
     * the init block ignores null, no documentTypesEvent is sent.
     */
    fun clearDocumentTypes() {
        initialLoadingData?.documentTypes = ArrayList()
        _documentTypes.value = null
    }

    /**
     * The language is the device default unless a locale was selected in the settings. Example:
     * device "en" with selectedLocale "lt" gives "lt". A current document is required for the step
     * name and type.
     */
    fun getInstructions(): FaceState {
        var language = Locale.getDefault().language
        val selectedLocale = gallazaSettings.selectedLocale
        if (selectedLocale != null) {
            language = selectedLocale
        }
        val step = currentDocumentStore.getCurrentDocument()!!.currentStepName
        val documentType = currentDocumentStore.getCurrentDocument()!!.documentTypeData.type
        return stepInstructionsProvider.getFaceState(step, documentType, language)
    }

    /**
     * Marks the capture as done and the upload flag as false, then moves on. Bitmaps either start
     * the analysis (face authentication only) or navigate. PDFs and the angle video always
     * navigate. Any other item type only sets the three flags.
     */
    fun uploadItem(gallazaUploadItem: GallazaUploadItem) {
        setNextButtonPressed(true)
        setScanningDone(true)
        setUploadFlag(false)
        if (gallazaUploadItem is GallazaUploadItem.BitmapUpload) {
            if (isFaceAuthenticationOnly()) {
                uploadAnalyzedDocument()
            } else {
                navigate()
            }
        } else if (gallazaUploadItem is GallazaUploadItem.PdfUpload || gallazaUploadItem == GallazaUploadItem.AngleVideo) {
            navigate()
        }
    }

    /**
     * Can be called again when the activity is recreated. Then only the logging settings, the
     * isRestored flag and the callback delivery are updated, and the settings passed in are not
     * applied to the use cases.
     */
    fun startVerification(
        gallazaSettings: GallazaSettingsV2,
        gallazaInternalSettings: InternalIdenfySettings,
        isRestored: Boolean,
        callbacksDeliveryUseCase: ResultCallback
    ) {
        gallazaInternalLoggingHandler.setGallazaSettings(gallazaSettings)
        this.isRestored = isRestored
        if (sessionInitMarker != null) {
            callbacksHandlingUseCase.setDelivery(callbacksDeliveryUseCase)
            Logger.info("cameraactivity recreated, cameraviewmodel not")
            return
        }
        Logger.info("cameraactivity recreated, cameraviewmodel also")
        // The marker is set before initialize runs. The loading state is emitted and background
        // observation starts only on this first call.
        sessionInitMarker = Any()
        initialize(gallazaSettings, gallazaInternalSettings, callbacksDeliveryUseCase)
        initialLoadingResource.value = Resource.loading(null)
        observeAppInBackground()
    }

    /**
     * Any response other than MiraliaLoggedIn or MiraliaMFARequired, and any MFA challenge not
     * listed, emits nothing. MFA_RESPONSE_CODE_METHOD opens the method selection screen; the four
     * code-type challenges share the code screen.
     */
    fun handleMiraliaResponse(activity: GallazaMainActivity, response: MiraliaLoginResponse) {
        if (response == MiraliaLoggedIn) {
            handleMiraliaFlow(activity)
        } else if (response is MiraliaMFARequired) {
            when (response.method.challenge) {
                MFAMethodEnum.CAPTCHA.value -> navigateToCaptcha().value = Event(true)
                MFAMethodEnum.MFA_RESPONSE_CODE_METHOD.value -> navigateToMfaResponseCode().value = Event(true)
                MFAMethodEnum.ONE_TIME_CODE.value,
                MFAMethodEnum.QUESTION.value,
                MFAMethodEnum.NOTIFICATION.value,
                MFAMethodEnum.PASS_CODE.value -> navigateToMfaCode().value = Event(true)
            }
        }
    }

    /**
     * isAnalysisPaused returns Boolean?, so only an explicit false starts the analysis; true and
     * null both leave it paused.
     */
    fun resumeAnalysis() {
        if (isAnalysisPaused() == false) {
            startAnalysis()
        }
    }

    /**
     * Fetches document types only when the country list gives a redirect state other than
     * EmptyRedirectModel, the identification is neither auto- nor manually suspected, and manual
     * identification is INACTIVE. Otherwise the loading resource is posted as success at once with
     * the current loading data.
     */
    fun checkGarreTecOrNavigate(partnerInfo: PartnerInfo, countriesList: List<Country>) {
        val result = diProvider.identificationResultsModule().network.result
        if (countriesList.toRedirectState() != RedirectModelState.EmptyRedirectModel &&
            !result.suspectedIdentificationStatus.autoSuspected &&
            !result.suspectedIdentificationStatus.manualSuspected &&
            result.manualIdentificationStatus == InternalManualIdentificationStatus.INACTIVE
        ) {
            if (partnerInfo.garreTec) {
                // Loads the file for the first country's code and fetches the types only from
                // inside the loader's callback, as setIssuingCountry does.
                getGarreTecFileUseCase.load(countriesList.first().code) { path ->
                    garreTecPath().value = Event(path)
                    fetchDocumentTypes(initialLoadingData)
                }
            } else {
                fetchDocumentTypes(initialLoadingData)
            }
        } else {
            initialLoadingResource.postValue(Resource.success(initialLoadingData))
        }
    }

    /**
     * Needs the session's scanRef (the !! throws when it is null). The local country list is read
     * inside flatMap, so it is loaded on the IO scheduler together with the questionnaire.
     */
    fun fetchQuestionnaire() {
        requestDisposables.add(
            fetchQuestionnaireUseCase.fetchQuestionnaire(identificationFlowData!!.partnerInfo.scanRef!!)
                .flatMap { questionnaire ->
                    val countries = getLocalCountryListUseCase.getCountries()
                    Single.just(Pair(questionnaire, countries))
                }
                .subscribeOn(diProvider.schedulers().getIoDispatcher())
                .observeOn(diProvider.schedulers().getMainDispatcher())
                .subscribe({ questionnaireWithCountries ->
                    gallazaInternalLoggingHandler.logEvent(
                        GallazaLoggingTypeEnum.NETWORKREQEUST.tag,
                        "finished - identification/identifications"
                    )
                    _questionnaire.value = questionnaireWithCountries
                    // When provider selection is required the loading stays visible, because
                    // fetchProviders hides it only after the providers arrive.
                    if (identificationFlowData!!.partnerInfo.providerSelectionRequired) {
                        fetchProviders()
                    } else {
                        showLoading().value = Event(false)
                    }
                }, { error ->
                    handleErrorUseCase.onError(error)
                })
        )
    }

    /**
     * The decision is made on the calling thread. The counting then runs on Dispatchers.IO inside
     * this view model's job, so onCleared cancels it.
     */
    fun startInternetConnectionCounting(activity: BaseSdkActivity) {
        if (activity.internetConnectionChecker().shouldStartCounting(activity.supportFragmentManager)) {
            launch {
                withContext(Dispatchers.IO) {
                    activity.internetConnectionChecker().startCounting(activity.supportFragmentManager)
                }
            }
        }
    }

    /**
     * On success the internal settings record the submission before completion runs; on failure
     * the error goes to handleErrorUseCase and completion is never called.
     */
    fun submitPrivacyPolicy(submitPrivacyPolicy: SubmitPrivacyPolicy, completion: () -> Unit) {
        requestDisposables.add(
            submitPrivacyPolicyUseCase.submitPrivacyPolicy(submitPrivacyPolicy)
                .subscribeOn(diProvider.schedulers().getIoDispatcher())
                .observeOn(diProvider.schedulers().getMainDispatcher())
                .subscribe({
                    gallazaInternalSettings.setPrivacyPolicySubmitted(true)
                    gallazaInternalLoggingHandler.logEvent(
                        GallazaLoggingTypeEnum.NETWORKREQEUST.tag,
                        "finished - identification/submit-privacy-policy"
                    )
                    completion()
                }, { error ->
                    handleErrorUseCase.onError(error)
                })
        )
    }

    /**
     * Precedence: manual review first, then all steps completed, then NFC step, then document
     * step, then face step. Only one branch runs per call. If none applies, nothing is emitted.
     */
    fun navigate() {
        Log.d("gallazaSDKLog", "navigate called")
        if (identificationFlowData!!.isReviewSuccessful() || identificationFlowData!!.isReviewFailed()) {
            navigateToManualReview().value = Event(true)
            return
        }
        // A finished document either hands off to a host-provided waiting fragment, when the flow
        // data allows in-process results for it, or opens the results screen through the
        // authentication fragment flag.
        if (currentDocumentStore.getCurrentDocument()!!.isFinished()) {
            if (identificationFlowData!!.canHandleInProcessResults(currentDocumentStore.getCurrentDocument()!!)) {
                val steps = StepsMapper.map(currentDocumentStore.getCurrentDocument()!!.combinedSteps)
                val fragment = GallazaCallbackController.onGallazaFlowFinished(GallazaFlowSettings(steps))
                customWaitingFragmentEvent().value = Event(fragment)
            } else {
                setAuthenticationFragmentOpen(true)
                Logger.debug("navigates to identification results fragment")
            }
        } else if (currentDocumentStore.getCurrentDocument()!!.isNfcStep()) {
            navigateToNfcReading().value = Event(true)
        } else if (currentDocumentStore.getCurrentDocument()!!.hasPendingNonFaceStep()) {
            photoUploadError().value = null
            // Position -1 means no step of the document has been opened yet. The camera is
            // disabled while the session opens. An upload-only flow goes straight to the upload
            // screen with the camera left disabled. Otherwise the camera is enabled and the
            // document instructions are shown.
            if (currentDocumentStore.getCurrentDocument()!!.currentStepPosition == -1) {
                Logger.debug("navigates to document camera session fragment")
                setCameraSessionEnabled(false)
                openCameraSession()
                if (identificationFlowData?.isUploadOnly() == true) {
                    navigateToUpload().value = Event(true)
                    return
                }
                setCameraSessionEnabled(true)
                navigateToElroTorInstructions().value = Event(false)
            } else {
                // For a document already past its first step, the screen event is emitted before
                // openCameraSession, which is the reverse of the order in the branch above.
                if (identificationFlowData?.isUploadOnly() == true) {
                    navigateToUpload().value = Event(true)
                } else {
                    navigateToElroTorInstructions().value = Event(false)
                }
                openCameraSession()
            }
        } else if (currentDocumentStore.getCurrentDocument()!!.isFaceStep()) {
            photoUploadError().value = null
            if (!shouldShowInstructions()) {
                // When the liveness session takes the face and the flow is not upload-only, a
                // ready face step only advances the document to its next step. No navigation event
                // is emitted from here.
                if (identificationFlowData?.isZoomLivenessForDocument(currentDocumentStore.getCurrentDocument()) == true) {
                    if (identificationFlowData?.isUploadOnly() == false) {
                        currentDocumentStore.resetFlow()
                        return
                    }
                }
                // For an upload-only face step the session is opened and the upload screen is
                // shown instead of the face camera.
                if (identificationFlowData?.isUploadOnly() == true) {
                    openCameraSession()
                    navigateToUpload().value = Event(true)
                    return
                }
                Logger.debug("navigates to face camera session fragment")
                openCameraSession()
                setFaceCameraEnabled(true)
            } else {
                // Shown with false; the instructions are only shown while isInstructionsShown is
                // still false.
                navigateToFaceCameraInstructions().value = Event(false)
                openCameraSession()
            }
        }
    }

    /**
     * On success the event fires and then the stored completionCallback runs if one was set. The
     * callback is not cleared, so a later successful submission runs it again.
     */
    fun submitQuestionnaire(questionnaireSubmissionModel: QuestionnaireSubmissionModel) {
        requestDisposables.add(
            submitQuestionnaireUseCase.submitQuestionnaire(questionnaireSubmissionModel)
                .subscribeOn(diProvider.schedulers().getIoDispatcher())
                .observeOn(diProvider.schedulers().getMainDispatcher())
                .subscribe({
                    gallazaInternalLoggingHandler.logEvent(
                        GallazaLoggingTypeEnum.NETWORKREQEUST.tag,
                        "finishedPost - identification/identifications"
                    )
                    _questionnaireSubmitted.value = Event(true)
                    completionCallback?.invoke()
                }, { error ->
                    handleErrorUseCase.onError(error)
                })
        )
    }

    fun onDocumentSelected() {
        // The face step enables the face camera; any other step, or no current document, enables
        // the document camera session.
        if (currentStep() == Step.FACE.jsonName) {
            setFaceCameraEnabled(true)
        } else {
            setCameraSessionEnabled(true)
        }
    }

    /**
     * With SkipAnalysisEnum.Success nothing is uploaded here, and the flags and next screen are
     * the same as for an uploaded bitmap, whatever the item type. Every other value starts the
     * upload first.
     */
    fun handleUploadResult(gallazaUploadItem: GallazaUploadItem, skipAnalysisEnum: SkipAnalysisEnum) {
        if (skipAnalysisEnum == SkipAnalysisEnum.Success) {
            setNextButtonPressed(true)
            setScanningDone(true)
            setUploadFlag(false)
            if (isFaceAuthenticationOnly()) {
                uploadAnalyzedDocument()
            } else {
                navigate()
            }
            return
        }
        uploadPhoto(gallazaUploadItem, currentStep()!!, skipAnalysisEnum)
        // Example: a PdfUpload with NotSkip starts the upload, subscribes to the session's photo
        // results and shows Loading, then returns. The next screen then comes from the photo
        // result handling, not from navigate. A PdfUpload with any other skip value falls through
        // to the checks below.
        if (gallazaUploadItem is GallazaUploadItem.PdfUpload || identificationFlowData?.isWaitingForStepUpload() == true) {
            if (skipAnalysisEnum == SkipAnalysisEnum.NotSkip) {
                navigateFromPhotoResults()
                photoUploadState().value = Event(PhotoUploadState.Loading)
                return
            }
        }
        // For an NFC-optional step, the capture screen is told the step was skipped, and
        // uploadItem is not called.
        if (identificationFlowData?.isNfcOptionalStep(currentStep()!!) == true) {
            cameraSessionEvent.value = Event(CameraSessionEvent.StepSkipped)
            return
        }
        uploadItem(gallazaUploadItem)
    }

    fun fetchProviders() {
        requestDisposables.add(
            getProviderListUseCase.getProviderList(AuthTokenRequest(gallazaSettings.authToken))
                .retryObservableWithDelay(5, 5L, false)
                .subscribeOn(diProvider.schedulers().getIoDispatcher())
                .observeOn(diProvider.schedulers().getMainDispatcher())
                .subscribe({ dto ->
                    gallazaInternalLoggingHandler.logEvent(
                        GallazaLoggingTypeEnum.NETWORKREQEUST.tag,
                        "finished - identification/get-providers"
                    )
                    // Providers must not be null in the response, because of the !!. The loading
                    // opened for the questionnaire is hidden only here in that path.
                    _providers.value = dto.providers!!
                    showLoading().value = Event(false)
                }, { error ->
                    handleErrorUseCase.onError(error)
                })
        )
    }

    /**
     * The pending login response must be MiraliaMFARequired, because its requestId is sent back
     * with the code. Any other value, including null, makes the cast throw.
     */
    fun submitMfaResponse(password: String?, code: String?, activity: GallazaMainActivity) {
        val authToken = gallazaSettings.authToken
        val response = identificationSession?.getLoginResponse()
        val requestId = (response as MiraliaMFARequired).method.requestId
        val model = MFASubmissionModel(authToken, password, code, requestId)
        // The answer's outcome comes back through the login, as miraliaLoginResponse events.
        submitMFAResponseUseCase.submitMfa(model) {
            // The stored provider credentials from the earlier login must still be present,
            // because of the !!; the same credentials log in again once the MFA answer is
            // submitted.
            checkProviderCredentialsUseCase.login(storeUserDetailsDetails.providerCredentials!!, activity)
        }
    }

    /**
     * Disposes every CompositeDisposable this class knows of, including the error slice's and the
     * DI provider's, so later adds to them are disposed at once. It then deletes the upload
     * directory and cancels all coroutines. It relies on startVerification having assigned
     * diProvider and internalStorageManager.
     */
    override fun onCleared() {
        nfcDisposables.dispose()
        requestDisposables.dispose()
        disposables.dispose()
        flowDisposables.dispose()
        cameraDisposables.dispose()
        errorDisposables().dispose()
        diProvider.compositeDisposable().dispose()
        super.onCleared()
        internalStorageManager.deleteUploadDir()
        job.cancelChildren()
        job.cancel()
    }

    /**
     * Order matters: applyLocale may write the partner locale into the settings before
     * initializeFlow passes those settings to the flow data provider. The data is stored before
     * the flow is wired, and the countries are emitted only after initializeFlow has run.
     */
    fun onInitialLoadingDataReceived(initialLoadingDataViewModel: InitialLoadingDataViewModel) {
        setSdkVersion()
        applyLocale(gallazaSettings, initialLoadingDataViewModel.partnerInfo)
        initialLoadingData = initialLoadingDataViewModel
        val partnerInfo = initialLoadingDataViewModel.partnerInfo
        initializeFlow(partnerInfo, gallazaSettings, initialLoadingDataViewModel.countriesList)
        _countries.value = initialLoadingDataViewModel.countriesList
        // Unsupported liveness stores an error in the error store instead of stopping here, so the
        // flow is still wired.
        if (!isLivenessSupported(partnerInfo)) {
            errorStateHolder.errorStore.storeError(GallazaErrorMessages.livenessNotIntegrated())
        }
    }

    fun cancelPhotoUpload() {
        requestDisposables.clear()
        // In face-authentication-only mode the face scan is also restarted; in all modes the
        // session's upload is cancelled.
        if (isFaceAuthenticationOnly()) {
            restartFaceAuthenticationEvent().value = Event(true)
        }
        identificationSession?.cancelUpload()
    }

    /**
     * The session store keeps every answer, while the internal settings get a copy without
     * image-file answers. Example: section s1 with answers name and photo, where photo is an image
     * key, stores both in the session store but only name in the internal settings. A section made
     * only of image answers is kept there as an empty map.
     */
    fun storeAnswers(
        imageFileAnswerKeys: List<String>,
        answers: Map<String, Map<String, Map<String, QuestionnaireAnswer>>>
    ) {
        // LinkedHashMap's copy constructor copies the outer map only, so the section maps inside
        // are the caller's own.
        storeUserDetailsDetails.questionnaireAnswers = LinkedHashMap(answers)
        // Image answers are not kept in the internal settings
        val cleaned = LinkedHashMap<String, Map<String, Map<String, QuestionnaireAnswer>>>()
        answers.forEach { (section, sectionAnswers) ->
            val inner = LinkedHashMap<String, Map<String, QuestionnaireAnswer>>()
            sectionAnswers.forEach { (key, value) ->
                if (!imageFileAnswerKeys.contains(key)) {
                    inner[key] = value
                }
            }
            cleaned[section] = inner.toMutableMap()
        }
        gallazaInternalSettings.setQuestionnaireAnswers(cleaned)
    }

    /**
     * Same split as storeAnswers for a single section: the session store gets the answers
     * unfiltered and the internal settings get them without the image-file keys, replacing any
     * earlier entry for that section.
     */
    fun storeSectionAnswers(
        section: String,
        imageFileAnswerKeys: List<String>,
        answers: Map<String, Map<String, QuestionnaireAnswer>>
    ) {
        storeUserDetailsDetails.questionnaireAnswers[section] = answers
        val filtered = LinkedHashMap<String, Map<String, QuestionnaireAnswer>>()
        answers.forEach { (key, value) ->
            if (!imageFileAnswerKeys.contains(key)) {
                filtered[key] = value
            }
        }
        gallazaInternalSettings.questionnaireAnswers()[section] = filtered.toMutableMap()
    }

    /**
     * The session store's section wins when it has at least one key, then the internal settings'
     * section, else a new empty map. Example: session store s1 empty and internal s1 holding name
     * returns the internal map.
     */
    fun getSectionAnswers(key: String): Map<String, Map<String, QuestionnaireAnswer>> {
        val map = storeUserDetailsDetails.questionnaireAnswers
        val answersStore = gallazaInternalSettings.questionnaireAnswers()
        val sectionCacheAnswer = map[key]
        return if (sectionCacheAnswer != null && sectionCacheAnswer.keys.isNotEmpty()) {
            map[key] ?: LinkedHashMap()
        } else {
            val sectionFromStore = answersStore[key]
            if (sectionFromStore != null && sectionFromStore.keys.isNotEmpty()) {
                answersStore[key] ?: LinkedHashMap()
            } else {
                LinkedHashMap()
            }
        }
    }

    /**
     * Either the whole session store map or the whole internal settings map is returned; they are
     * not merged. A session store with any section wins even if the internal settings hold more
     * sections.
     */
    fun getAllAnswers(): Map<String, Map<String, Map<String, QuestionnaireAnswer>>> {
        val map = storeUserDetailsDetails.questionnaireAnswers
        val answersStore = gallazaInternalSettings.questionnaireAnswers()
        return when {
            map.keys.isEmpty() -> {
                if (answersStore.keys.isNotEmpty()) {
                    answersStore
                } else {
                    LinkedHashMap()
                }
            }
            else -> map
        }
    }

    private fun setSdkVersion() {
        SdkInfo.getInstance().setSdkVersion(SdkVersionManager.getVersionAndFlavor())
    }

    fun analysisResult(): MutableLiveData<Event<ViewState>> =
        documentAnalyzationSliceImpl.analysisResultEvent

    /**
     * The same LiveData as pathLiveData; garreTec loaders in this class write the file path into
     * it.
     */
    fun garreTecPath(): MutableLiveData<Event<String>> = gallazaFlowCheckingImpl.garreTecPath

    /**
     * A null country is ignored, so no country request is sent and no document types are fetched.
     */
    fun selectIssuingCountry(country: Country?) {
        if (country != null) {
            setIssuingCountry(country.code)
        }
    }

    fun navigateToCountrySelection(): MutableLiveData<Event<Boolean>> = gallazaRoutingImpl.identificationSessionInitialFragment

    fun setShowImageLayoutVisibility(showImageLayoutVisibility: Boolean?) {
        gallazaUIVisibilityImpl.setShowImageLayout(showImageLayoutVisibility)
    }

    fun setSessionStartHandler(sessionStartHandler: SessionStarter) {
        startSessionSliceImpl.startIdentificationSessionToAPIUseCase = sessionStartHandler
    }

    fun showImagePreviewEvent(): MutableLiveData<Event<Boolean>> = gallazaUIVisibilityImpl.showImagePreviewEvent

    fun navigateToSuspectedIdentification(): MutableLiveData<Event<Boolean>> =
        gallazaRoutingImpl.suspectedResults

    fun setFaceRetakeEnabled(enabled: Boolean) {
        gallazaRoutingImpl.faceRetakeEnabled.value = enabled
    }

    fun isDocumentFlowEnabled(): Boolean = gallazaFlowCheckingImpl.isDocumentFlowEnabled

    fun setDocumentTypeChangeCallbacks() = Unit

    fun isFaceFlowEnabled(): Boolean = gallazaFlowCheckingImpl.isFaceFlowEnabled

    fun isLoadingVisible(): LiveData<Boolean> = gallazaUIVisibilityImpl.progressLive

    /**
     * The handler is wrapped by the DI provider's step uploader before the slice receives it, so
     * diProvider must already exist.
     */
    internal fun setPhotoUploadHandler(photoUploadHandler: PhotoUploadHandler) {
        photoUploadSliceImpl.prepareDataForUploadingUseCase = diProvider.stepUploader(photoUploadHandler)
    }

    /**
     * Reads gallazaSettings, so it throws before startVerification has run.
     */
    fun isFaceAuthenticationOnly(): Boolean = gallazaSettings.faceAuthenticationInitialization.isFaceAuthentication()

    fun navigateToCaptcha(): MutableLiveData<Event<Boolean>> = gallazaRoutingImpl.mfaCaptchaFragment

    fun showImageLayout(): LiveData<Boolean> = gallazaUIVisibilityImpl.showImageLayout

    fun setDocumentTypes(documentTypes: List<IdentificationFlow>) {
        _documentTypes.value = documentTypes
    }

    fun setScanningDone(done: Boolean) {
        gallazaUIVisibilityImpl.setScanningDone(done)
    }

    fun isLivenessSupported(partnerInfo: PartnerInfo): Boolean = livenessCheckSliceImpl.isZoomIdCheckSupported(partnerInfo)

    /**
     * Null when no document is current; callers that use !! on it require one.
     */
    fun currentStep(): String? = currentDocumentStore.getCurrentDocument()?.currentStepName

    fun navigateToMfaCode(): MutableLiveData<Event<Boolean>> = gallazaRoutingImpl.mfaCodeFragment

    fun nfcKeyValuesEvent(): MutableLiveData<Event<NFCReadingKeyValuesModel>> = nfcFlowSliceImpl.keyValues

    fun setZoomLivenessEnabled(enabled: Boolean) {
        gallazaRoutingImpl.zoomLivenessEnabled.value = enabled
    }

    fun checkLiveness(livenessCheck: LivenessCheck, step: String?, attemptCount: Int, callback: (Boolean) -> Unit) {
        identificationUserDetailsSliceImpl.startLivenessCheck(livenessCheck, step, attemptCount, callback)
    }

    fun navigateToMfaResponseCode(): MutableLiveData<Event<Boolean>> = gallazaRoutingImpl.mfaMethodSelectionFragment

    fun documentStep(): LiveData<DocumentStep> = identificationUserDetailsSliceImpl.documentStepsLiveData

    fun setSteps(steps: List<DocumentStep>) {
        identificationUserDetailsSliceImpl.saveSteps(steps)
    }

    fun setAnalysisConfig(analysisConfig: DocumentAnalysisSource) {
        documentAnalyzationSliceImpl.getDocumentAnalysisInitiallyUseCase = analysisConfig
    }

    fun closeSdk() {
        handleOnSDKCloseSliceImpl.onUserExit()
    }

    fun instructionsLiveData(): MutableLiveData<FaceState> = identificationUserDetailsSliceImpl.documentAnalysisState

    fun setAnalysisResultHandler(analysisResultHandler: DocumentAnalysisStarter) {
        documentAnalyzationSliceImpl.getDocumentAnalysisAfterInitialUseCase = analysisResultHandler
    }

    fun mapRetakeSteps(retakeSteps: RetakeSteps): List<Step> =
        identificationResultsHandlerSliceImpl.getStepsForRetake(retakeSteps)

    fun startAnalysis() {
        documentAnalyzationSliceImpl.startDocumentAnalysis()
    }

    /** After the document is chosen: the confirmation screen, whose begin button calls navigate(). */
    fun showNextStep() {
        navigateToConfirmation().value = Event(true)
    }

    /** Opening the camera session moves the document on to its next step and posts that step. */
    fun advanceStep() {
        identificationUserDetailsSliceImpl.onDocumentSelected()
    }

    fun analysisAction(): MutableLiveData<ViewAction> = documentAnalyzationSliceImpl.analysisStatusState

    fun setCameraPhotoStore(cameraPhotoStore: CameraSessionStore) {
        cameraUIParametersStore = cameraPhotoStore
    }

    fun analysisInProgressEvent(): MutableLiveData<Event<Boolean>> = documentAnalyzationSliceImpl.loadingState

    fun openCameraSession() {
        identificationUserDetailsSliceImpl.routeToNextScreen()
    }

    fun mapInstruction(instructionEnum: InstructionEnum): InstructionEnum =
        identificationUserDetailsSliceImpl.getInstruction(instructionEnum)

    fun nextButtonPressed(): LiveData<Boolean> = gallazaUIVisibilityImpl.nextButtonPressedLive

    fun isLanguageSelectionEnabled(): Boolean = gallazaSettingsCheckingImpl.isLanguageSelectionNeeded()

    fun nfcKeyValues(): LiveData<Event<NFCReadingKeyValuesModel>> = nfcFlowSliceImpl.observeKeyValues()

    fun appInBackground(): MediatorLiveData<Boolean> = observeAppInBackgroundSliceImpl.backgroundState

    /**
     * False when the flow data or partner info is missing, and false once isInstructionsShown has
     * been set.
     */
    fun shouldShowInstructions(): Boolean = identificationFlowData?.partnerInfo?.showInstruction == true && !isInstructionsShown

    fun nfcReadingResult(): MutableLiveData<Event<NFCReadingResult>> = nfcFlowSliceImpl.readResult

    fun issuingCountrySelection(): RedirectModelState = identificationUserDetailsSliceImpl.getDocumentInfo()

    fun navigateToDocumentSelection(): MutableLiveData<Event<Boolean>> = gallazaRoutingImpl.documentSelectionFragment

    /**
     * Both position checks give false when there is no current document; the first step has
     * position 0.
     */
    fun isLastStep(): Boolean = currentDocumentStore.getCurrentDocument()?.isLastStep() == true

    fun setSdkCloseHandler(sdkCloseHandler: IdentificationCanceller) {
        handleOnSDKCloseSliceImpl.handleOnUserExitEventUseCase = sdkCloseHandler
    }

    fun onSessionStarted(callback: () -> Unit) {
        startSessionSliceImpl.startSession(callback)
    }

    fun navigateToOnBoarding(): MutableLiveData<Event<Boolean>> = gallazaRoutingImpl.onBoardingFragment

    fun nfcTag(): MutableLiveData<Event<Tag>> = nfcFlowSliceImpl.tag

    fun isFirstStep(): Boolean = currentDocumentStore.getCurrentDocument()?.currentStepPosition == 0

    fun navigateToConfirmation(): MutableLiveData<Event<Boolean>> = gallazaRoutingImpl.confirmationFragment

    fun sessionStartedEvent(): MutableLiveData<Event<Boolean>> = startSessionSliceImpl.loadingState

    fun imageUri(): LiveData<Uri> = gallazaUIVisibilityImpl.imageUriLiveData

    fun isAnalysisPaused(): Boolean? = identificationUserDetailsSliceImpl.isSelfieRequired()

    fun setGallazaError(gallazaError: GallazaError) {
        observeGallazaErrorSliceImpl.setErrorSync(gallazaError)
    }

    fun navigateToFaceAuthentication(): MutableLiveData<Event<Boolean>> = gallazaRoutingImpl.authenticationFragment

    fun foregroundBackgroundListener(): ForegroundBackgroundListener =
        observeAppInBackgroundSliceImpl.foregroundListener

    /**
     * Reading runs on Dispatchers.IO in the job that onCleared cancels, and this view model is
     * passed in as the reading's context.
     */
    fun launchNFCReading(isoDep: IsoDep, readingValues: NFCReadingKeyValuesModel) {
        launch {
            withContext(Dispatchers.IO) {
                runNfcReading(this@GallazaMainViewModel, isoDep, readingValues)
            }
        }
    }

    fun postGallazaError(gallazaError: GallazaError) {
        observeGallazaErrorSliceImpl.postErrorAsync(gallazaError)
    }

    /**
     * Forwards to the routing slice; the MFA submission's result arrives through this LiveData.
     */
    override val miraliaLoginResponse: MutableLiveData<Event<MiraliaLoginResponse>>
        get() = gallazaRoutingImpl.miraliaLoginResponse

    fun navigateToFaceCameraInstructions(): MutableLiveData<Event<Boolean>> =
        gallazaRoutingImpl.faceCameraInstructions

    fun navigateToElroTorInstructions(): MutableLiveData<Event<Boolean>> =
        gallazaRoutingImpl.elroTorInstructions

    fun navigateToLivenessInstructions(): MutableLiveData<Event<Boolean>> =
        gallazaRoutingImpl.livenessInstructions

    fun navigateToNfcInstructions(): MutableLiveData<Event<Boolean>> = gallazaRoutingImpl.nfcInstructions

    fun customWaitingFragmentEvent(): MutableLiveData<Event<CustomWaitingFragment?>> =
        gallazaRoutingImpl.customWaitingFragment

    fun navigateToNfcReading(): MutableLiveData<Event<Boolean>> = gallazaRoutingImpl.nfcReading

    fun photoUploadError(): MutableLiveData<PhotoResultState?> = gallazaUIVisibilityImpl.photoUploadError

    fun observeAppInBackground() {
        observeAppInBackgroundSliceImpl.observeForeground()
    }

    fun setAuthenticationResult(authenticationResultResponse: AuthenticationResultResponseInternal) {
        identificationResultsHandlerSliceImpl.postAuthenticationResult(authenticationResultResponse)
    }

    fun navigateToNfcResults(): MutableLiveData<Event<Boolean>> = gallazaRoutingImpl.nfcResults

    fun photoUploadState(): MutableLiveData<Event<PhotoUploadState>> = gallazaUIVisibilityImpl.photoUploadState

    fun uploadAnalyzedDocument() {
        documentAnalyzationSliceImpl.analyzeDocumentAfterInitial()
    }

    fun setImageViewResultFullSize(imageViewResultFullSize: Boolean?) {
        gallazaUIVisibilityImpl.setImageViewResultFullSize(imageViewResultFullSize)
    }

    /**
     * Requires a session; a null identificationSession throws.
     */
    fun completeDocumentSelection() {
        identificationSession!!.finishSession()
    }

    fun restartFaceAuthenticationEvent(): MutableLiveData<Event<Boolean>> =
        gallazaRoutingImpl.faceScanRetry

    /**
     * Launched on the Main scope bound to this view model, so clearing it cancels the upload
     * coroutine.
     */
    fun uploadBackgroundPhotosSeparately(step: String, isFrontSide: Boolean) {
        scope.launch {
            backgroundPhotoUploader.upload(step, isFrontSide)
        }
    }

    fun navigateToQuestionnaire(): MutableLiveData<Event<Boolean>> = gallazaRoutingImpl.questionnaireFragment

    fun uploadPhoto(gallazaUploadItem: GallazaUploadItem, step: String, skipAnalysisEnum: SkipAnalysisEnum) {
        photoUploadSliceImpl.uploadItem(gallazaUploadItem, step, skipAnalysisEnum)
    }

    fun navigateToPrivacyPolicy(): MutableLiveData<Event<Boolean>> = gallazaRoutingImpl.privacyPolicyFragment

    fun miraliaRetake(): MutableLiveData<Boolean> = gallazaRoutingImpl.miraliaRetake

    fun navigateToProviderSelection(): MutableLiveData<Event<Boolean>> = gallazaRoutingImpl.providerSelectionFragment

    fun analysisFeedback(): MutableLiveData<Event<UpdateState>> = documentAnalyzationSliceImpl.documentAnalyzationStateEvent

    fun gallazaError(): LiveData<GallazaError> = observeGallazaErrorSliceImpl.errorLiveData

    fun navigateToManualReview(): MutableLiveData<Event<Boolean>> = gallazaRoutingImpl.manualReview

    /**
     * The same scope is handed to the preparer, so work it launches there is also cancelled in
     * onCleared.
     */
    fun preparePhotoForFaceAuthentication(bitmap: CapturedBitmap, callback: (String) -> Unit) {
        scope.launch {
            preparePhotoForFaceAuthenticationUseCase.prepare(scope, bitmap, callback)
        }
    }

    fun setSelectedProviderName(providerName: String?) {
        gallazaRoutingImpl.selectedProviderName = providerName
    }

    fun navigateToAdditionalSteps(): MutableLiveData<Event<Boolean>> = gallazaRoutingImpl.additionalSteps

    fun finishFlowEvent(): MutableLiveData<Event<Boolean>> = gallazaRoutingImpl.gallazaCompleted

    fun setMfaRequired(required: Boolean) {
        gallazaRoutingImpl.mfaRequired.value = required
    }

    fun navigateToDocumentVideo(): MutableLiveData<Event<Boolean>> = gallazaRoutingImpl.documentVideo

    fun sdkCloseState(): LiveData<ExitState> = handleOnSDKCloseSliceImpl.userExitEventLiveData

    fun navigateToUtilityBill(): MutableLiveData<Event<Boolean>> = gallazaRoutingImpl.utilityBill

    fun setNextButtonPressed(nextButtonPressed: Boolean?) {
        gallazaUIVisibilityImpl.setNextButtonPressed(nextButtonPressed)
    }

    fun navigateToUpload(): MutableLiveData<Event<Boolean>> = gallazaRoutingImpl.uploadFragment

    fun navigateToAdditionalDocuments(): MutableLiveData<Event<Boolean>> =
        gallazaRoutingImpl.additionalDocuments

    fun resetNavigation() {
        gallazaRoutingImpl.resetNavigation()
    }

    fun navigateToPhotoConfirmation(): MutableLiveData<Event<Boolean>> = gallazaRoutingImpl.photoConfirmation

    fun gallazaErrorEvent(): MutableLiveData<GallazaError> = observeGallazaErrorSliceImpl.errorResult

    fun setElroTorVisible(visible: Boolean) {
        gallazaRoutingImpl.elroTorVisible.value = visible
    }

    fun setImageUri(uri: Uri?) {
        gallazaUIVisibilityImpl.setImageUri(uri)
    }

    fun navigateToLanguageSelection(): MutableLiveData<Event<Boolean>> = gallazaRoutingImpl.languageSelectionFragment

    fun errorDisposables(): CompositeDisposable = observeGallazaErrorSliceImpl.disposables

    fun imageViewResultFullSize(): LiveData<Boolean> = gallazaUIVisibilityImpl.imageViewResultFullSizeLive

    fun setCameraSessionEnabled(enabled: Boolean) {
        gallazaRoutingImpl.cameraSessionEnabled.value = enabled
    }

    fun navigateToSuccessScreen(): MutableLiveData<Event<Boolean>> = gallazaRoutingImpl.successScreen

    fun navigateToFailureScreen(): MutableLiveData<Event<Boolean>> = gallazaRoutingImpl.failureScreen

    fun setFaceCameraEnabled(enabled: Boolean) {
        gallazaRoutingImpl.faceCameraEnabled.value = enabled
    }

    fun navigateToWaitingScreen(): MutableLiveData<Event<Boolean>> = gallazaRoutingImpl.waitingScreen

    fun retakeButtonPressed(): LiveData<Boolean> = gallazaUIVisibilityImpl.retakeButtonPressedLive

    fun setAddInitialAgreementFragment(addInitialAgreementFragmentMutableLiveData: Boolean?) {
        gallazaRoutingImpl.notifyAddInitialAgreementFragment(addInitialAgreementFragmentMutableLiveData)
    }

    fun navigateToRetake(): MutableLiveData<Event<Boolean>> = gallazaRoutingImpl.retake

    fun setLivenessCameraEnabled(enabled: Boolean) {
        gallazaRoutingImpl.livenessCameraEnabled.value = enabled
    }

    fun showLoading(): MutableLiveData<Event<Boolean>> = gallazaRoutingImpl.loading

    fun setUploadFlag(uploaded: Boolean) {
        gallazaRoutingImpl.uploadFlag.value = uploaded
    }

    fun setSdkUsable(isUsable: Boolean) {
        gallazaRoutingImpl.sdkUsable.value = isUsable
    }

    fun navigateToFaceLiveness(): MutableLiveData<Event<Boolean>> = gallazaRoutingImpl.faceLiveness

    fun navigateToIdentificationCancelled(): MutableLiveData<Event<Boolean>> =
        gallazaRoutingImpl.sessionCancelled

    fun setAuthenticationFragmentOpen(authenticationFragmentOpenMutableLiveData: Boolean?) {
        gallazaRoutingImpl.setAuthenticationFragmentOpen(authenticationFragmentOpenMutableLiveData)
    }

    fun setRetakeButtonPressed(retakeButtonPressed: Boolean?) {
        gallazaUIVisibilityImpl.setRetakeButtonPressed(retakeButtonPressed)
    }

    fun documentTypeChangeEvent(): MutableLiveData<Event<Route>> =
        identificationUserDetailsSliceImpl.routeEvent

    fun setLoadingVisible(visible: Boolean) {
        gallazaUIVisibilityImpl.setProgressVisible(visible)
    }

    fun setLivenessRetake(retake: Boolean) {
        gallazaRoutingImpl.livenessRetake.value = retake
    }

    fun setSaveFragments(saveFragments: Boolean?) {
        gallazaUIVisibilityImpl.setSaveFragments(saveFragments)
    }

    fun navigateToDocumentChange(): MutableLiveData<Event<Boolean>> = gallazaRoutingImpl.documentChange

    fun authenticationResult(): MutableLiveData<AuthenticationResultResponseInternal> =
        identificationResultsHandlerSliceImpl.authenticationResult

    fun imageConfirmedEvent(): MutableLiveData<Event<Boolean>> = gallazaUIVisibilityImpl.imageConfirmedEvent

    fun setDocumentStepStore(documentStepStore: UploadedPhotosStore) {
        identificationUserDetailsSliceImpl.storeUploadedPhotosStateUseCase = documentStepStore
    }

    fun saveFragments(): LiveData<Boolean> = gallazaUIVisibilityImpl.saveFragmentsLiveData

    fun localeChangedEvent(): MutableLiveData<Event<Boolean>> = gallazaSettingsCheckingImpl.languageSelectionEvent

    // ---- Members the host activity, its helpers and the screens call ----

    /** The session state of the running identification (partner settings, countries, flags). */
    val identificationResultsStore: SessionState?
        get() = identificationFlowData

    /**
     * identificationResultsStore, identificationUserDetailsService and sessionState all return
     * identificationFlowData, so they are null until initializeFlow runs.
     */
    val identificationUserDetailsService: SessionState?
        get() = identificationFlowData

    val sessionState: SessionState?
        get() = identificationFlowData

    val internalLoggingHandlerUseCase: GallazaInternalLoggingHandlerUseCase
        get() = gallazaInternalLoggingHandler

    /** The session's stored details: settings, provider, questionnaire answers. */
    val userDetailsStore: GallazaSessionStore
        get() = storeUserDetailsDetails

    /** Turns a failure into the error flow (report or cancel, then the error result). */
    val errorHandler: HandleErrorUseCase
        get() = handleErrorUseCase

    /** The identification's result as the callback will hand it back. */
    val identificationCallbackStatus: AuthResultStore
        get() = identificationCallbackStatusHolder

    val internalSettings: InternalIdenfySettings
        get() = gallazaInternalSettings

    /** The identification results' polling; set up with the flow. */
    val identificationResultsUseCase: IdentificationResultsPresenter?
        get() = identificationResultsPresenter

    /** Clears and closes the session's dialogs and uploads as the host screen starts and stops. */
    var sessionUseCase: SessionCleaner? = null
        /**
         * Assigned in initializeFlow and null when no session was created there.
         */
        private set

    /** The manual review's polling, while its waiting screen is shown. */
    var pageStore: ManualResultSource? = null

    /** Counts down while the app is in the background; leftover capture screens close once it ends. */
    val backgroundTimer = SessionTimer()

    /** True when the camera permission screen is needed, false once the permission is granted. */
    val identificationFlowState = MutableLiveData<Event<Boolean>>()

    /** Shows or hides the liveness ID check's loading dialog. */
    val authenticationResultLiveData = MutableLiveData<Event<LoadingAlertEvent>>()

    /** True shows the captured document's result screen, false goes back to the camera. */
    val documentPreviewLiveData = MutableLiveData<Event<Boolean>>()

    /** The flow's navigation events, which the host activity observes to show each screen. */
    fun navigationEvents(): MainFlowViewModel = gallazaRoutingImpl

    /** The running identification's data as the upload helpers read it. */
    fun sessionData(): SessionData = SessionData(this)

    fun eventTracker(): GallazaInternalLoggingHandlerUseCase = gallazaInternalLoggingHandler

    /**
     * Returns the private Main scope, which shares the view model's job.
     */
    fun scopeProvider(): CoroutineScope = scope

    fun statusDataSource(): AuthResultStore = identificationCallbackStatusHolder

    /** The processing screens' countdowns, stopped while the host is paused. */
    fun processingTimers(): ProcessingTimers = processingTimers

    /**
     * Created with the view model; the processingTimers() getter above returns this one instance.
     */
    private val processingTimers = ProcessingTimers()

    /** Follows the host's lifecycle to tell when the app goes to the background. */
    fun lifecycleRegistrar(): LifecycleRegistrar = LifecycleRegistrar(foregroundBackgroundListener())

    /** Where the flow returns to from the results after another screen was opened. */
    internal val identificationNavigationStore: DocumentSelectionNavigator?
        get() = issuingCountryNavigator

    internal val cameraSessionBackUseCase: BackActionProvider
        get() = handleCameraSessionBackActionUseCase

    /** The result of the current identification, to hand back or to show. */
    val authenticationResults: LiveData<AuthenticationResultResponseInternal>
        get() = identificationResultsHandlerSliceImpl.authenticationResult

    /** The errors that end the flow with an error result. */
    val errorEventsLiveData: LiveData<GallazaError>
        get() = observeGallazaErrorSliceImpl.errorLiveData

    /**
     * Returns the same LiveData as errorEventsLiveData and gallazaError(), so observers of any of
     * the three see the same errors.
     */
    val gallazaErrorLiveData: LiveData<GallazaError>
        get() = observeGallazaErrorSliceImpl.errorLiveData

    /** Emits true when the started session needs its questionnaire. */
    val sessionStartedLiveData: MutableLiveData<Event<Boolean>>
        get() = sessionStartedEvent()

    /** The smart engine's file for the issuing country. */
    val pathLiveData: MutableLiveData<Event<String>>
        get() = gallazaFlowCheckingImpl.garreTecPath

    /** Emits true once the smart engine has its file. */
    val garreTecLiveData = MutableLiveData<Event<Boolean>>()

    /** True while the app is in the background. */
    val appInBackgroundLiveData: MediatorLiveData<Boolean>
        get() = appInBackground()

    /**
     * Same MediatorLiveData as appInBackground() and appInBackgroundLiveData.
     */
    val backgroundLiveData: MediatorLiveData<Boolean>
        get() = appInBackground()

    /** Carries a scanned NFC tag to the reading screen. */
    val cameraResultViewModel: MutableLiveData<Event<Tag>>
        get() = nfcTag()

    // The screens the back actions lead to.
    val biometricLiveData: MutableLiveData<Event<Boolean>>
        get() = gallazaRoutingImpl.providerSelectionFragment

    val photoUploadFlowLiveData: MutableLiveData<Event<Boolean>>
        get() = gallazaRoutingImpl.questionnaireFragment

    val cameraPreviewLiveData: MutableLiveData<Event<Boolean>>
        get() = gallazaRoutingImpl.providerLoginFragment

    val privacyPolicyLiveData: MutableLiveData<Event<Boolean>>
        get() = gallazaRoutingImpl.privacyPolicyFragment

    val captureLiveData: MutableLiveData<Event<Boolean>>
        get() = gallazaRoutingImpl.confirmationFragment

    val submitSuccessLiveData: MutableLiveData<Event<Boolean>>
        get() = gallazaRoutingImpl.successScreen

    val retakeLiveData: MutableLiveData<Event<Boolean>>
        get() = gallazaRoutingImpl.documentSelectionFragment

    /** Opens the file pickers; the picked file comes back through the host's activity result. */
    val filePicker: FilePicker = IntentFilePicker()

    /**
     * The same IntentFilePicker instance as filePicker.
     */
    val cacheStore: FilePicker
        get() = filePicker

    /** True once the results screen asks for the retaken steps' next screen. */
    val retakeFlagLiveData = MutableLiveData<Boolean?>()

    /** Whether the camera session screen stays open. */
    val cameraSessionLiveData = MutableLiveData<Event<Boolean>>()

    /** The loading the result screen shows while the identification is closed. */
    val closeEventLiveData: LiveData<ExitState>
        get() = sdkCloseState()

    /** Whether the internet check of the liveness step is running. */
    val uiVisibilityLiveData = MutableLiveData<Event<Boolean>>()

    /** Whether the flow has ended with a result. */
    val flowFinished = MutableLiveData<Boolean>()

    // Which upload buttons the capture screens enable.
    val uploadEnabled = MutableLiveData<Boolean>()
    val faceUploadEnabled = MutableLiveData<Boolean>()
    val garreTecEnabled = MutableLiveData<Boolean>()

    fun setPhotoUploadEnabled(enabled: Boolean) {
        uploadEnabled.value = enabled
    }

    fun setFaceUploadEnabled(enabled: Boolean) {
        faceUploadEnabled.value = enabled
    }

    fun setGarreTecEnabled(enabled: Boolean) {
        garreTecEnabled.value = enabled
    }

    fun setFlowFinished(finished: Boolean) {
        flowFinished.value = finished
    }

    /** Whether the flow's response event (its result or error) has already occurred. */
    fun isSessionActive(): Boolean = flowFinished.value == true

    fun setInternetCounting(counting: Boolean) {
        uiVisibilityLiveData.value = Event(counting)
    }

    /** The user's (or the only) document type: submitted, then its first step is shown. */
    fun setCurrentDocument(document: IdentificationFlow) {
        setDocumentType(document)
    }

    /**
     * Only true acts: both capture screens are turned off and the document selection opens. false
     * does nothing.
     */
    fun setCameraDismissed(dismissed: Boolean) {
        if (dismissed) {
            resetCameraSession()
            navigateToDocumentSelection().value = Event(true)
        }
    }

    fun setAddInitialAgreementFragmentLiveData(add: Boolean) {
        setAddInitialAgreementFragment(add)
    }

    /** Turns the capture screens off. */
    fun resetCameraSession() {
        setCameraSessionEnabled(false)
        setFaceCameraEnabled(false)
    }

    fun storeAuthenticationResult(authenticationResultResponse: AuthenticationResultResponseInternal) {
        setAuthenticationResult(authenticationResultResponse)
    }

    /** Leaves the flow: the identification is cancelled and the result goes back to the caller. */
    fun onSdkClose() {
        closeSdk()
    }

    /** Starts the retaken steps from the first one; the caller then navigates to it. */
    fun resetSession() {
        // With no session, nothing is reset.
        identificationSession?.resetFlow()
    }

    fun startDocumentTypesFetch(loadingData: InitialLoadingDataViewModel?) {
        fetchDocumentTypes(loadingData)
    }

    // ---- Members the area screens read (names as they call them) ----

    /** Asks the camera screens to check their permission again. */
    val permissionsResetEvent = MutableLiveData<Event<Boolean>>()

    /** Shows or hides the screens' network loading. */
    val networkLoadingLiveData = MutableLiveData<Event<Boolean>>()

    /** The step being captured. */
    val currentStepLiveData: LiveData<DocumentStep>
        get() = documentStep()

    val combinedStepLiveData: LiveData<DocumentStep>
        get() = documentStep()

    /** The onboarding texts of the current step. */
    val documentConfigLiveData: MutableLiveData<FaceState>
        get() = instructionsLiveData()

    val photoUploadLiveData: MutableLiveData<Event<PhotoUploadState>>
        get() = photoUploadState()

    val photoResultLiveData: MutableLiveData<PhotoResultState?>
        get() = photoUploadError()

    /** What the document result screen does next. */
    val navigationEventsLiveData = MutableLiveData<NavigationEvent>()

    /** The upload state of each step, as the results screen shows it. */
    val connectionState: UploadedPhotosStore
        get() = diProvider.documentStepStore()

    val backFromConfirmation: BackNavigationProvider
        get() = handleBackActionFromConfirmationViewUseCase

    val backFromOnboarding: BackNavigationProvider
        get() = handleBackActionFromOnBoardingViewUseCase

    /** The names of the files picked for the questionnaire's file answers, by question. */
    val uploadedFileNames: MutableMap<String, String?> = LinkedHashMap()

    /** The screen the language selection was opened from. */
    var languageSelectionOrigin: String? = null
        private set

    /**
     * Set by setCompletionCallback and run after each successful questionnaire submission.
     */
    private var completionCallback: (() -> Unit)? = null

    /** Runs once the questionnaire is submitted. */
    fun setCompletionCallback(callback: () -> Unit) {
        completionCallback = callback
    }

    /**
     * The tag is stored as languageSelectionOrigin.
     */
    fun setPhotoPath(tag: String?) {
        languageSelectionOrigin = tag
    }

    /** Opens the language selection over the current screen. */
    fun setDocumentUploadMode(open: Boolean) {
        // false does nothing; nothing here closes the language selection.
        if (open) navigateToLanguageSelection().value = Event(true)
    }

    /**
     * Whether the current document's face step is taken by the liveness session (the partner's
     * zoom liveness): the step's onboarding shows the liveness instructions and the face result
     * leaves retake and next to that session.
     */
    fun isCameraSessionRunning(): Boolean =
        identificationFlowData?.isZoomLivenessForDocument(currentDocumentStore.getCurrentDocument()) == true

    /** An error that ends the flow with its error result. */
    fun reportFatalError(gallazaError: GallazaError) {
        setGallazaError(gallazaError)
    }

    fun reportError(gallazaError: GallazaError) {
        setGallazaError(gallazaError)
    }

    // Members the form screens (country, document selection, MFA, questionnaire) call

    init {
        // The issuing country screen opens the document selection once the types arrive.
        documentTypesEvent.addSource(_documentTypes) { types ->
            if (types != null) documentTypesEvent.value = Event(types)
        }
    }

    /** The document types as one-time events. */
    val documentStepsLiveData: MediatorLiveData<Event<List<IdentificationFlow>>>
        get() = documentTypesEvent

    /** The MFA method (or code receiving option) the user picked. */
    var mfaMethod: String? = null

    /**
     * The issuing country is confirmed, so the document step goes on: with the only document type
     * when the selection is skipped, else through the document selection.
     */
    fun retryPendingNavigation() {
        // Written with the package name because the simple name DocumentSelectionNavigator is
        // imported from the navigation package for another type. A new navigator and status check
        // are built around this view model on every call.
        app.flow.DocumentSelectionNavigator(this, app.flow.IdentificationStatusCheck(this)).execute()
    }

    /** Whether the chosen document goes on to its chip reading; null before a document is chosen. */
    fun isDocumentReady(): Boolean? = currentDocumentStore.getCurrentDocument()?.hasNfcStep()

    /** The picked file, copied into the app's files under its display name; its path is the answer. */
    fun getFilePath(uri: Uri): String {
        // The name comes from the display name, else the URI's last path segment, else "file".
        // File(...).name keeps only the final segment, so a name such as a/b.pdf becomes b.pdf in
        // filesDir.
        val file = java.io.File(application.filesDir, java.io.File(uri.getDisplayName(application) ?: uri.lastPathSegment ?: "file").name)
        // An existing file of that name is overwritten. If the resolver returns no stream, nothing
        // is copied, but the path is still returned. The copy runs on the calling thread.
        application.contentResolver.openInputStream(uri)?.use { input ->
            file.outputStream().use { input.copyTo(it) }
        }
        return file.path
    }
    // Members the capture screens (document and face cameras, photo results) call

    /** The issuing country when the session offers a single one; null lets the smart engine take any country's documents. */
    fun getIssuingCountry(): String? =
        (issuingCountrySelection() as? RedirectModelState.SingleRedirectModel)?.country?.code

    /** Whether the current document goes on with an NFC step (the camera session is retried after a camera failure). */
    fun isNfcSupported(): Boolean = currentDocumentStore.getCurrentDocument()?.hasNfcStep() == true

    /** True once the next step is asked for: the cameras restart their frame loop for the new step. */
    val progressVisibility: LiveData<Boolean>
        get() = nextButtonPressed()

    /** True once a retake is asked for: the cameras start the step's recording over. */
    val loadingOverlayLiveData: LiveData<Boolean>
        get() = retakeButtonPressed()

    /** The frames recorded while a step is captured, zipped and uploaded with the step's photo. */
    val cameraPhotoStore: media.SessionMediaDataSource?
        get() = backgroundPhotoUploader.sessionMedia

    /** Whether the camera screens show their cropping placeholder. */
    val primaryVisibilityLiveData = MutableLiveData<Boolean>()

    /** Whether the document camera's frames are processed; off while a file is picked instead. */
    val cameraProcessingEnabled = MutableLiveData<Boolean>()

    fun setCameraProcessingEnabled(enabled: Boolean) {
        cameraProcessingEnabled.value = enabled
    }

    /**
     * False while the flow data is missing.
     */
    val isNfcRequired: Boolean
        get() = identificationFlowData?.isNfcReadingRequired() == true

    /** Only the document photos are taken, no face photo. */
    val isDocumentOnly: Boolean
        get() = !isFaceFlowEnabled()

    val isFaceRecognitionRequired: Boolean
        get() = identificationUserDetailsSliceImpl.shouldDetectFace()

    /** What the capture screens show for the current step, from its onboarding texts and the partner's settings. */
    val captureStateLiveData: MutableLiveData<app.documentstate.FaceState> by lazy {
        // Built on first access, and recomputed from each new onboarding value while it has an
        // active observer, as MediatorLiveData sources work.
        MediatorLiveData<app.documentstate.FaceState>().apply {
            addSource(documentConfigLiveData) { value = captureState(it) }
        }
    }

    /**
     * Example: a FACE step whose texts are plain text gives a title and subtitle, a text status
     * and FACE_GENERIC. With no session data, the camera controls stay visible and auto-capture
     * and upload are off. captureStarted is always false and cameraActive always true here.
     */
    private fun captureState(onboarding: FaceState): app.documentstate.FaceState {
        val step = onboarding.stepName
        val texts = onboarding.uiState
        val session = identificationFlowData
        return app.documentstate.FaceState(
            documentType = step,
            title = when (texts) {
                is uiviewmodels.IdentificationStepTextViewModel.PlainText ->
                    app.documentstate.FaceAuthUiState.TitleAndSubtitle(texts.title, texts.description)
                is uiviewmodels.IdentificationStepTextViewModel.IdentificationStepTextViewModelStepIsDefined ->
                    app.documentstate.FaceAuthUiState.ResourceTitle(texts.title)
            },
            status = when (texts) {
                is uiviewmodels.IdentificationStepTextViewModel.PlainText -> hd.FaceStatus.Text(texts.description)
                is uiviewmodels.IdentificationStepTextViewModel.IdentificationStepTextViewModelStepIsDefined ->
                    hd.FaceStatus.Resource(texts.description)
            },
            instructionType = if (step == Step.FACE.jsonName) InstructionEnum.FACE_GENERIC else InstructionEnum.DOCUMENT_GENERIC,
            captureStarted = false,
            showCameraControls = session?.isNfcOptionalStep(step) != true,
            autoCaptureEnabled = session?.isSmartEngineStep(step) == true,
            cameraActive = true,
            uploadVisible = session?.partnerInfo?.canUpload == true,
        )
    }

    /** The document result screen's texts for the current step. */
    val currentResultLiveData: LiveData<app.photoresult.PhotoResultTexts> by lazy {
        // Only step-defined texts carry a title and description into the result screen; plain text
        // gives a result with both null. animateResult is always true.
        MediatorLiveData<app.photoresult.PhotoResultTexts>().apply {
            addSource(documentConfigLiveData) { onboarding ->
                val texts = onboarding.uiState
                value = app.photoresult.PhotoResultTexts(
                    animateResult = true,
                    resultTexts = if (texts is uiviewmodels.IdentificationStepTextViewModel.IdentificationStepTextViewModelStepIsDefined)
                        resultstate.FaceState(texts.title, texts.description)
                    else resultstate.FaceState(null, null),
                )
            }
        }
    }

    /** A retake asked of the document result screen. */
    val documentUpdatedLiveData: LiveData<Event<Boolean>>
        get() = gallazaUIVisibilityImpl.retakeEvent

    /** The angle video's upload that a photo of an NFC-optional step waits for. */
    class UploadSession {
        /**
         * A nested class, not inner, so it holds no reference to the view model. The property
         * below creates one instance per view model even though its type allows null.
         */
        val uploadState = MutableLiveData<Event<uploadstate.ActionState>>()
    }

    val uploadSession: UploadSession? = UploadSession()

    /** Whether each step's photo analysis is skipped (uploaded from a file, or continued past a failed check). */
    val stepSkipStates = LinkedHashMap<String, Boolean>()

    fun updateStepSkipState(step: String, skipped: Boolean) {
        // Keyed by step name; a later update for the same step overwrites the earlier value.
        stepSkipStates[step] = skipped
    }

    /** The angle check of NFC-optional steps, paused with the document camera. */
    inner class ElroTorState {
        fun setPaused(paused: Boolean) {
            // An inner class, so each call reaches documentAngleDetectionUseCase. That field is
            // lateinit and assigned in initializeFlow, so calls before then throw. true disables
            // detection; false enables it, as resume does.
            if (paused) documentAngleDetectionUseCase.disable() else documentAngleDetectionUseCase.enableDetection()
        }

        fun reset() {
            documentAngleDetectionUseCase.resetModels()
        }

        fun resume() {
            documentAngleDetectionUseCase.enableDetection()
        }
    }

    val elroTorState = ElroTorState()

    /** Whether the uploaded photos are analysed by the backend. */
    fun isAnalysisEnabled(): Boolean = storeDocumentAnalyzationData.isEnabled()

    /** Whether a failed face-authentication capture may be taken again. */
    fun isCaptureRetryAllowed(): Boolean = faceAuthenticationInfoStore.retryCount > 0
    // The FaceTec screens' state in the main flow (ID check and liveness launches)
    val scanNavigator: liveness.ScanNavigator by lazy { liveness.ScanNavigator(this) }

    // CheckLiveness sends the liveness scan as the session's enrollment
    private fun setLivenessEnrollment(session: IdentificationSession) {
        // Called from initializeFlow for a non-null session. It builds the enrollment handler from
        // the session, the document step store, the error use case, the shared disposables and an
        // enrollment API made from the settings, then places it in the details slice.
        identificationUserDetailsSliceImpl.checkLivelinessUseCase = app.liveness.LivenessEnrollmentHandler(
            session,
            diProvider.documentStepStore(),
            handleErrorUseCase,
            disposables,
            diProvider.dispatcherProvider(),
            gallazaInternalLoggingHandler,
            app.network.ApiProvider.createEnrollmentApi(gallazaSettings)
        )
    }

    // The analysis' updates, the manual review's poller and its outcome screens
    /** The document analysis' updates after the first upload. */
    val authLiveData: MutableLiveData<Event<UpdateState>>
        get() = analysisFeedback()

    /** The analysis could not tell the document: it starts over with the next capture. */
    fun resetDocumentAnalyzation() {
        // Same effect as retakeDocument: the session flow, the analysis counter, the agreement
        // flag and the analysis view are reset.
        retakeDocument()
    }

    /** A request to start the session over from its first screen. */
    val documentLiveData = MutableLiveData<Event<app.navigation.ViewState>>()

    /** The manual review's poller, made for the session when the waiting screen first asks for it. */
    fun manualResultSource(): ManualResultSource = pageStore ?: gallaza.identification.ManualIdentificationPresenter(
        diProvider.identificationResultsModule().documentRepository,
        errors.ErrorMessageMapper(),
        apiService,
        gallazaInternalLoggingHandler,
        diProvider.schedulers(),
    ).also {
        // The presenter is bound to the current flow data, which the !! requires, and cached in
        // pageStore, so later calls reuse it.
        it.bindUserDetails(identificationFlowData!!)
        pageStore = it
    }

    /** The manual review's outcome screens. */
    val manualApprovedLiveData = MutableLiveData<Event<Boolean>>()
    val manualFailedLiveData = MutableLiveData<Event<Boolean>>()

    /**
     * approvedResultEvent and failedResultEvent return the two LiveData declared just above, not
     * slice-owned ones.
     */
    fun approvedResultEvent(): MutableLiveData<Event<Boolean>> = manualApprovedLiveData

    fun failedResultEvent(): MutableLiveData<Event<Boolean>> = manualFailedLiveData
}
