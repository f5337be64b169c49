package app.gallaza.flow

import analysis.AnalysisConfig
import analysis.AnalysisResultHandler
import analysis.DocumentAnalyzer
import analysisactions.DocumentAnalysisAction
import analysisactions.DocumentAnalysisResult
import analysisstore.StoreDocumentAnalyzationData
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
import angledetection.DocumentAngleDetectionUseCase
import backaction.HandleBackActionFromConfirmationViewUseCase
import backaction.HandleBackActionFromOnBoardingViewUseCase
import callbacks.CallbacksDeliveryUseCase
import callbacks.CallbacksHandlingUseCase
import callbackstatus.IdentificationCallbackStatusHolder
import callbackstatus.StoreIdentificationCallbackStatusRegular
import camera.CameraUIParametersStore
import cameraevents.CameraSessionEvent
import camerasession.BackgroundPhotoUploader
import camerasession.CameraPhotoStore
import camerasession.HandleCameraSessionBackActionUseCase
import capture.CaptureFeedbackUseCase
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
import com.gallaza.gallazaSdk.navigation.domain.models.GallazaFlowType
import com.gallaza.gallazaSdk.navigation.domain.models.NFCOptionalFlowType
import com.gallaza.gallazaSdk.networking.domain.utils.apiservies.APIService
import com.gallaza.gallazaSdk.nfcreading.domain.models.NFCReadingKeyValuesModel
import com.gallaza.gallazaSdk.nfcreading.domain.usecases.GetNFCKeyValuesUseCase
import com.gallaza.gallazaSdk.nfcreading.domain.usecases.NFCReadingUseCase
import com.gallaza.gallazaSdk.nfcreading.domain.usecases.SendNFCDataGroupsUseCase
import com.gallaza.gallazaSdk.nfcreading.domain.usecases.SetNFCReadingFailedUseCase
import com.gallaza.gallazaSdk.nfcreading.ui.uiviewmodel.NFCReadingResult
import com.gallaza.gallazaSdk.providerselection.domain.models.MFAMethodEnum
import com.gallaza.gallazaSdk.providerselection.domain.models.MFASubmissionModel
import com.gallaza.gallazaSdk.providerselection.domain.models.Provider
import com.gallaza.gallazaSdk.providerselection.domain.models.MiraliaLoggedIn
import com.gallaza.gallazaSdk.providerselection.domain.models.MiraliaLoginResponse
import com.gallaza.gallazaSdk.providerselection.domain.models.MiraliaMFARequired
import com.gallaza.gallazaSdk.providerselection.ui.models.MiraliaFlowTypeEnum
import country.Country
import countries.IssuingCountrySelection
import country.GetCountriesUseCase
import country.GetLocalCountryListUseCase
import country.SetIssuingCountryToAPIUseCase
import countryselection.IssuingCountrySelector
import di.DIProvider
import di.NetworkModule
import di.StorageModule
import documentmapping.DocumentTypeMapper
import documents.Document
import documents.DocumentStep
import documentsteps.DocumentStepStore
import documenttypeapi.SetDocumentTypeToAPIUseCase
import documenttypes.DocumentTypeChange
import documenttypes.DocumentTypeValue
import identification.ErrorStateHolder
import errorhandling.HandleErrorUseCase
import errors.GallazaErrorFactory
import app.lifecycle.ConsumableEvent as Event
import faceauthentication.FaceAuthenticationInfoStore
import facedetection.FaceDetectionUseCase
import facephoto.PreparePhotoForFaceAuthenticationUseCase
import feedback.AnalysisFeedback
import flowdata.IdentificationFlowData
import identificationresults.IdentificationResultsService
import app.session3.IdentificationSession
import identificationstatus.SetIdentificationStatusAfterStateRestorationUseCase
import identificationstatus.SetIdentificationStatusOnSavedInstanceUseCase
import identificationstatus.UpdateIdentificationWithSuspectedStatus
import identificationsteps.GetIdentificationStepsStateUIUseCase
import gallaza.identification.IdentificationResultsPresenter
import identificationsteps.IdentificationStepsStateUpdater
import identificationsteps.NavigateFromIdentificationResultsUseCase
import initialization.FetchSessionDataUseCase
import initialization.GetDocumentTypesUseCase
import initialization.InitialLoadingUseCase
import initialization.PhotoUploadHandler
import initialization.SessionDataUseCase
import initialization.StepInstructionsProvider
import initialloading.InitialLoadingDataViewModel
import instructions.Instructions
import internalsettings.IdenfyInternalSettings
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import issuingcountry.GetIssuingCountryNavigationDestinationUseCase
import issuingcountry.IssuingCountryNavigator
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
import mlkit.MlKitFaceDetection
import mlkit.MlKitFaceDetectionImpl
import photoupload.IdenfyBitmap
import photoupload.PhotoUploadError
import photoupload.PhotoUploadState
import privacypolicy.SubmitPrivacyPolicyUseCase
import providers.CheckProviderCredentialsUseCase
import providers.GetProviderListUseCase
import providers.SubmitMFAResponseUseCase
import questionnaire.FetchQuestionnaireUseCase
import questionnaire.SubmitQuestionnaireUseCase
import questionnaireanswers.QuestionnaireAnswer
import results.ResultScreenState
import rx.retryObservable
import rx.retrySingle
import sdkclose.SdkCloseState
import sdkinfo.LoggingRepository
import sdkinfo.SdkInfo
import sdklogging.SdkLogger
import session.FlowTimeTracker
import session.ResultsTimingUseCase
import session.SdkCloseHandler
import session.SessionStartHandler
import session.StepTimingUseCase
import stepmapping.StepsMapper
import stores.CurrentDocumentStore
import stores.StoreUserDetails
import utils.GetSmartEnginesFileUseCase

/**
 * Most state and LiveData live in the injected slice objects, and the accessors below only forward
 * to them. Flow objects come from diProvider, so they are usable only after startVerification()
 * and, for flow ones, after onInitialLoadingDataReceived().
 */
class GallazaMainViewModel(
    private val application: Application,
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
) : ViewModel(), CoroutineScope, MiraliaLoginResponseHolder {

    lateinit var updateIdentificationWithSuspectedStatus: UpdateIdentificationWithSuspectedStatus

    lateinit var initialLoadingUseCase: InitialLoadingUseCase

    lateinit var handleErrorUseCase: HandleErrorUseCase

    lateinit var identificationResultsService: IdentificationResultsService

    lateinit var storeIdentificationCallbackStatusRegular: StoreIdentificationCallbackStatusRegular

    lateinit var callbacksHandlingUseCase: CallbacksHandlingUseCase

    lateinit var setIdentificationStatusAfterStateRestorationUseCase: SetIdentificationStatusAfterStateRestorationUseCase

    lateinit var setIdentificationStatusOnSavedInstanceUseCase: SetIdentificationStatusOnSavedInstanceUseCase

    private lateinit var getDocumentTypesUseCase: GetDocumentTypesUseCase

    lateinit var currentDocumentStore: CurrentDocumentStore

    lateinit var cameraUIParametersStore: CameraUIParametersStore

    private lateinit var getNFCKeyValuesUseCase: GetNFCKeyValuesUseCase

    private lateinit var getProviderListUseCase: GetProviderListUseCase

    lateinit var checkProviderCredentialsUseCase: CheckProviderCredentialsUseCase

    lateinit var faceDetectionUseCase: FaceDetectionUseCase

    lateinit var documentAngleDetectionUseCase: DocumentAngleDetectionUseCase

    private lateinit var getGarreTecFileUseCase: GetSmartEnginesFileUseCase

    lateinit var faceAuthenticationInfoStore: FaceAuthenticationInfoStore

    private lateinit var getLocalCountryListUseCase: GetLocalCountryListUseCase

    var identificationFlowData: IdentificationFlowData? = null
        /**
         * Null until initializeFlow() runs after the initial loading data arrives.
         */
        private set

    private var sessionDataUseCase: SessionDataUseCase? = null

    private lateinit var setDocumentTypeToAPIUseCase: SetDocumentTypeToAPIUseCase

    private lateinit var setIssuingCountryToAPIUseCase: SetIssuingCountryToAPIUseCase

    var stepTimingUseCase: StepTimingUseCase? = null
        private set

    var resultsTimingUseCase: ResultsTimingUseCase? = null
        private set

    lateinit var getIdentificationStepsStateUIUseCase: GetIdentificationStepsStateUIUseCase

    lateinit var storeUserDetailsDetails: StoreUserDetails

    var identificationSession: IdentificationSession? = null
        private set

    private var documentAnalyzer: DocumentAnalyzer? = null

    private lateinit var storeDocumentAnalyzationData: StoreDocumentAnalyzationData

    var identificationStepsStateUpdater: IdentificationStepsStateUpdater? = null
        private set

    var identificationResultsPresenter: IdentificationResultsPresenter? = null
        private set

    var captureFeedbackUseCase: CaptureFeedbackUseCase? = null
        private set

    lateinit var getIssuingCountryNavigationDestinationUseCase: GetIssuingCountryNavigationDestinationUseCase

    var issuingCountryNavigator: IssuingCountryNavigator? = null
        private set

    lateinit var handleBackActionFromConfirmationViewUseCase: HandleBackActionFromConfirmationViewUseCase

    lateinit var handleBackActionFromOnBoardingViewUseCase: HandleBackActionFromOnBoardingViewUseCase

    lateinit var handleCameraSessionBackActionUseCase: HandleCameraSessionBackActionUseCase

    lateinit var nfcReadingUseCase: NFCReadingUseCase

    lateinit var setNFCReadingFailedUseCase: SetNFCReadingFailedUseCase

    lateinit var sendNFCDataGroupsUseCase: SendNFCDataGroupsUseCase

    lateinit var navigateFromIdentificationResultsUseCase: NavigateFromIdentificationResultsUseCase

    private lateinit var submitMFAResponseUseCase: SubmitMFAResponseUseCase

    private lateinit var fetchQuestionnaireUseCase: FetchQuestionnaireUseCase

    private lateinit var submitQuestionnaireUseCase: SubmitQuestionnaireUseCase

    private lateinit var submitPrivacyPolicyUseCase: SubmitPrivacyPolicyUseCase

    lateinit var diProvider: DIProvider

    lateinit var internalStorageManager: InternalStorageManagerAlias

    var initialLoadingData: InitialLoadingDataViewModel? = null

    var mlKitFaceDetection: MlKitFaceDetection? = null
        private set

    var flowTimeTracker: FlowTimeTracker = FlowTimeTracker()
        private set

    // Set once the use cases are built; a recreated activity reuses them
    private var sessionInitMarker: Any? = null

    private var isRestored: Boolean = false

    lateinit var gallazaSettings: GallazaSettingsV2

    var gallazaInternalSettings: IdenfyInternalSettings = IdenfyInternalSettings()
        private set

    private var _providers = MutableLiveData<List<Provider>>()

    private var _questionnaire = MutableLiveData<Pair<QuestionnaireList, List<Country>>>()

    private var _questionnaireSubmitted = MutableLiveData<Event<Boolean>>()

    var isPhotoUploadInProgress: Boolean = false

    private var _documentTypes = MutableLiveData<List<Document>?>()

    val documentTypesEvent = MediatorLiveData<Event<List<Document>>>()

    private val _countries = MutableLiveData<List<Country>>()

    /**
     * Loading from startVerification(). Success comes after the document types are fetched, or
     * directly when they are not prefetched.
     */
    var initialLoadingResource = MediatorLiveData<Resource<InitialLoadingDataViewModel?>>()
        private set

    lateinit var apiService: APIService

    var disposables = CompositeDisposable()
        private set

    private var requestDisposables = CompositeDisposable()

    private val nfcDisposables = CompositeDisposable()

    private val flowDisposables = CompositeDisposable()

    val cameraDisposables = CompositeDisposable()

    var isInstructionsShown: Boolean = false

    var nfcRequiredEvent = MutableLiveData<Event<Boolean>>()
        private set

    var resultScreenEvent = MutableLiveData<Event<ResultScreenState>>()
        private set

    /**
     * A SupervisorJob keeps one failed coroutine from cancelling the others. It is shared by scope
     * and coroutineContext, so onCleared() stops both.
     */
    private var job: Job = SupervisorJob()

    private var scope: CoroutineScope = CoroutineScope(job + Dispatchers.Main)

    private val gallazaLoggingHandler: GallazaLoggingHandlerUseCase by lazy {
        GallazaController.getInstance().getLoggingHandler()
    }

    val loggingRepository: LoggingRepository by lazy {
        LoggingRepository()
    }

    /**
     * Created on first use. startVerification() touches it first, which also fetches the
     * controller's logging handler.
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

    val documentTypes: LiveData<List<Document>?>
        get() = _documentTypes

    val countries: LiveData<List<Country>>
        get() = _countries

    /**
     * The following properties keep no state of their own. They read and write the slice objects,
     * which own the values.
     */
    var identificationCallbackStatusHolder: IdentificationCallbackStatusHolder
        get() = identificationUserDetailsSliceImpl.identificationCallbackStatusHolder
        set(value) {
            identificationUserDetailsSliceImpl.identificationCallbackStatusHolder = value
        }

    var stepInstructionsProvider: StepInstructionsProvider
        get() = identificationUserDetailsSliceImpl.stepInstructionsProvider
        set(value) {
            identificationUserDetailsSliceImpl.stepInstructionsProvider = value
        }

    var errorStateHolder: ErrorStateHolder
        get() = observeGallazaErrorSliceImpl.errorStateHolder
        set(value) {
            observeGallazaErrorSliceImpl.errorStateHolder = value
        }

    var backgroundPhotoUploader: BackgroundPhotoUploader
        get() = photoUploadSliceImpl.backgroundPhotoUploader
        set(value) {
            photoUploadSliceImpl.backgroundPhotoUploader = value
        }

    var preparePhotoForFaceAuthenticationUseCase: PreparePhotoForFaceAuthenticationUseCase
        get() = photoUploadSliceImpl.preparePhotoForFaceAuthenticationUseCase
        set(value) {
            photoUploadSliceImpl.preparePhotoForFaceAuthenticationUseCase = value
        }

    /**
     * Built from the same job as scope, so the launch() calls here are cancelled together with
     * scope's work.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    /**
     * The document types are fetched only after the API accepts the country. With smart engines
     * on, the engine file for that country is fetched first and its path is published before the
     * types are loaded. loadingData defaults to null, so a call from selectIssuingCountry() ends
     * with a success resource carrying null data.
     */
    private fun setIssuingCountry(issuingCountry: String, loadingData: InitialLoadingDataViewModel? = null) {
        val request = CountrySetRequest(issuingCountry, gallazaSettings.authToken)
        setIssuingCountryToAPIUseCase.setIssuingCountry(request, disposables) {
            if (initialLoadingData?.partnerInfo()?.garreTec == true) {
                getGarreTecFileUseCase.getFile(issuingCountry) { path ->
                    garreTecPath().value = Event(path)
                    fetchDocumentTypes(loadingData)
                }
            } else {
                fetchDocumentTypes(loadingData)
            }
        }
    }

    /**
     * Face-authentication-only flows record the selection in the session and skip the API call.
     * The callback runs synchronously in that case. A predefined type is sent by its enum name, a
     * custom one by its own name.
     */
    private fun submitDocumentType(document: Document, callback: () -> Unit) {
        currentDocumentStore.setDocument(document)
        val typeInfo = currentDocumentStore.document()!!.typeInfo()
        val documentTypeName = when (val documentTypeValue = typeInfo.documentTypeValue()) {
            is DocumentTypeValue.Predefined -> currentDocumentStore.document()!!.typeInfo().documentType().name
            is DocumentTypeValue.Custom -> documentTypeValue.name()
        }
        val request = DocumentTypeRequest(GallazaController.getInstance().settings.authToken, documentTypeName)
        if (isFaceAuthenticationOnly()) {
            identificationSession!!.setSelectedDocument(document)
            identificationSession!!.onDocumentSelected()
            callback()
        } else {
            setDocumentTypeToAPIUseCase.setDocumentType(document, request, disposables, callback)
        }
    }

    /**
     * Runs once the initial loading data arrives. flowDataProvider must be init()-ed and then
     * attach()-ed before flowData() is read. identificationFlowData is assigned before
     * faceDetectionUseCase receives it and before StepInstructionsProvider is built.
     * StepInstructionsProvider requires both flow data and the session to be non-null.
     */
    private fun initializeFlow(partnerInfo: PartnerInfo, gallazaSettings: GallazaSettingsV2, countries: List<Country>) {
        gallazaInternalLoggingHandler.setPartnerInfo(partnerInfo)
        // A fragment already recorded as open when the flow is set up is logged as an error event,
        // now that partner info is available to the logger.
        if (gallazaInternalLoggingHandler.lastOpenedFragment != null) {
            gallazaInternalLoggingHandler.logEvent(
                GallazaLoggingTypeEnum.ERROREVENT.tag,
                gallazaInternalLoggingHandler.lastOpenedFragment!!
            )
        }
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
        session?.setLoggingHandler(gallazaInternalLoggingHandler)
        getIssuingCountryNavigationDestinationUseCase = diProvider.issuingCountryNavigationUseCase()
        issuingCountryNavigator = diProvider.issuingCountryNavigator()
        identificationStepsStateUpdater!!.attach(diProvider.flowDataProvider().flowData()!!)
        backgroundPhotoUploader = diProvider.backgroundPhotoUploader()
        setSessionStartHandler(diProvider.sessionStartHandler())
        setDocumentTypeToAPIUseCase = diProvider.setDocumentTypeToAPIUseCase()
        setIssuingCountryToAPIUseCase = diProvider.setIssuingCountryToAPIUseCase()
        stepTimingUseCase = diProvider.stepTimingUseCase()
        resultsTimingUseCase = diProvider.resultsTimingUseCase()
        setDocumentStepStore(diProvider.documentStepStore())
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
        faceDetectionUseCase.setFlowData(identificationFlowData)
        // When the selector picks a country up front, the user-flow controller is told its code
        // and the session skips manual country choice.
        when (val selection = IssuingCountrySelector.select(countries)) {
            is IssuingCountrySelection.Selected -> {
                GallazaUserFlowController.onIssuingCountrySelected(selection.country().code)
                identificationSession?.onCountryPreselected()
            }
            IssuingCountrySelection.NotSelected -> Unit
        }
        stepInstructionsProvider = StepInstructionsProvider(gallazaSettings, identificationFlowData!!, identificationSession!!)
        identificationUserDetailsSliceImpl.initialize(
            identificationFlowData!!,
            currentDocumentStore,
            storeDocumentAnalyzationData,
            gallazaInternalSettings
        )
    }

    /**
     * The document types are stored in three places: the flow data, the documentTypes LiveData and
     * the initial loading data. Then the loading resource moves to success. postValue is used, so
     * the success is delivered on the next main-thread pass.
     */
    private fun fetchDocumentTypes(loadingData: InitialLoadingDataViewModel?) {
        requestDisposables.add(
            getDocumentTypesUseCase.getDocumentTypes()
                .subscribeOn(diProvider.schedulers().io())
                .observeOn(diProvider.schedulers().main())
                .subscribe({ documentTypeList ->
                    val nfcRequired = identificationFlowData!!.partnerInfo().nfcRequired
                    // Optional NFC counts as enabled only when the partner allows it and the flow
                    // type is neither NFC_OFF nor TRUSTED_SERVICE. Otherwise the mapper sees
                    // false.
                    val nfcOptionalEnabled = if (identificationFlowData?.partnerInfo()?.nfcOptional == true) {
                        identificationFlowData?.nfcOptionalFlowType() != NFCOptionalFlowType.NFC_OFF &&
                            identificationFlowData?.nfcOptionalFlowType() != NFCOptionalFlowType.TRUSTED_SERVICE
                    } else {
                        false
                    }
                    val documentTypes = DocumentTypeMapper.map(documentTypeList, nfcRequired, nfcOptionalEnabled)
                    identificationFlowData!!.setDocumentTypes(documentTypes)
                    setDocumentTypes(documentTypes)
                    initialLoadingData?.setDocumentTypes(documentTypes)
                    initialLoadingResource.postValue(Resource.success(loadingData))
                }, { error ->
                    handleErrorUseCase.handle(error)
                })
        )
    }

    /**
     * A locale chosen in the settings wins over the partner's locale. Without one, the settings
     * adopt the partner's locale, which may itself be null. The change event fires only when the
     * resulting locale is non-null.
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
     * RETAKE clears the current document and routes to retake. RETAKE_ONLY_LOGIN ends the flow,
     * either through the integrator's waiting fragment when an in-process results handler is
     * registered, or by finishing directly.
     */
    private fun handleMiraliaFlow(activity: GallazaMainActivity) {
        when (getMiraliaFlowType()) {
            MiraliaFlowTypeEnum.REGULAR -> activity.continueAfterMiraliaLogin()
            MiraliaFlowTypeEnum.RETAKE -> {
                currentDocumentStore.clear()
                miraliaRetake().value = true
                navigateToRetake().value = Event(false)
            }
            MiraliaFlowTypeEnum.RETAKE_ONLY_LOGIN -> {
                if (GallazaCallbackController.gallazaInProcessIdentificationResultsHandler != null) {
                    val steps = StepsMapper.map(currentDocumentStore.document()!!.steps())
                    val fragment = GallazaCallbackController.onGallazaFlowFinished(GallazaFlowSettings(steps))
                    customWaitingFragmentEvent().value = Event(fragment)
                } else {
                    finishFlowEvent().value = Event(true)
                }
                identificationResultsPresenter?.present(identificationSession!!.isFlowFinished())
            }
        }
    }

    /**
     * storeUserDetailsDetails is assigned and initialized before the use cases that take it are
     * constructed. handleErrorUseCase is assigned before photoUploadSliceImpl.initialize()
     * receives it. identificationStepsStateUpdater is assigned here, and initializeFlow() later
     * dereferences it with !!, so this method must run first.
     */
    private fun initUseCases(
        application: Application,
        gallazaSettings: GallazaSettingsV2,
        callbacksDeliveryUseCase: CallbacksDeliveryUseCase
    ) {
        getLocalCountryListUseCase = diProvider.getLocalCountryListUseCase()
        faceAuthenticationInfoStore = diProvider.faceAuthenticationInfoStore()
        faceDetectionUseCase = diProvider.faceDetectionUseCase()
        identificationCallbackStatusHolder = diProvider.identificationCallbackStatusHolder()
        handleErrorUseCase = diProvider.handleErrorUseCase()
        storeUserDetailsDetails = diProvider.storeUserDetailsDetails()
        currentDocumentStore = diProvider.currentDocumentStore()
        storeUserDetailsDetails.initialize(gallazaSettings, gallazaInternalSettings)
        getDocumentTypesUseCase = GetDocumentTypesUseCase(
            application,
            apiService,
            storeUserDetailsDetails,
            gallazaInternalLoggingHandler
        )
        initialLoadingUseCase = InitialLoadingUseCase(
            application,
            GetCountriesUseCase(apiService, storeUserDetailsDetails, gallazaInternalLoggingHandler),
            FetchSessionDataUseCase(apiService, storeUserDetailsDetails, gallazaInternalLoggingHandler),
            gallazaInternalLoggingHandler
        )
        updateIdentificationWithSuspectedStatus =
            diProvider.identificationResultsModule().updateIdentificationWithSuspectedStatus()
        sessionDataUseCase = diProvider.sessionDataUseCase()
        errorStateHolder = diProvider.errorStateHolder()
        getIdentificationStepsStateUIUseCase = diProvider.getIdentificationStepsStateUIUseCase()
        storeIdentificationCallbackStatusRegular = diProvider.storeIdentificationCallbackStatusRegular()
        identificationStepsStateUpdater = diProvider.identificationStepsStateUpdater()
        callbacksHandlingUseCase = diProvider.identificationResultsModule().callbacksHandlingUseCase()
        callbacksHandlingUseCase.setCallbacksDeliveryUseCase(callbacksDeliveryUseCase)
        identificationResultsService = diProvider.identificationResultsService()
        setIdentificationStatusAfterStateRestorationUseCase =
            diProvider.identificationResultsModule().setIdentificationStatusAfterStateRestorationUseCase()
        setIdentificationStatusOnSavedInstanceUseCase =
            diProvider.identificationResultsModule().setIdentificationStatusOnSavedInstanceUseCase()
        cameraUIParametersStore = diProvider.cameraUIParametersStore()
        startSessionSliceImpl.startSession(gallazaSettings, disposables)
        gallazaSettingsCheckingImpl.checkSettings(gallazaSettings, gallazaInternalSettings)
        documentAnalyzationSliceImpl.initialize(requestDisposables, diProvider.schedulers())
        photoUploadSliceImpl.initialize(disposables, handleErrorUseCase)
        nfcReadingUseCase = diProvider.nfcReadingUseCase()
        getNFCKeyValuesUseCase = diProvider.getNFCKeyValuesUseCase()
        getProviderListUseCase = diProvider.getProviderListUseCase()
        mlKitFaceDetection = MlKitFaceDetectionImpl()
        getGarreTecFileUseCase = diProvider.getGarreTecFileUseCase()
        setCameraPhotoStore(diProvider.cameraPhotoStore())
        preparePhotoForFaceAuthenticationUseCase = diProvider.preparePhotoForFaceAuthenticationUseCase()
    }

    /**
     * Order matters here. diProvider must exist before apiService is read. apiService and the
     * coroutine scope for photo upload must be in place before initUseCases() builds use cases
     * that need them. faceAuthenticationInfoStore is only assigned inside initUseCases(), so it
     * can be handed to the slice only afterwards.
     */
    private fun initialize(
        gallazaSettings: GallazaSettingsV2,
        gallazaInternalSettings: IdenfyInternalSettings,
        callbacksDeliveryUseCase: CallbacksDeliveryUseCase
    ) {
        this.gallazaSettings = gallazaSettings
        identificationUserDetailsSliceImpl.setGallazaSettings(gallazaSettings)
        internalStorageManager = InternalStorageManagerAlias(application, gallazaInternalLoggingHandler)
        diProvider = DIProvider(
            application,
            NetworkModule.getInstance(),
            StorageModule.getInstance(),
            NFCDIProviderInjector.getNFCDIProvider(),
            disposables,
            requestDisposables,
            nfcDisposables,
            gallazaInternalLoggingHandler,
            gallazaRoutingImpl
        )
        this.gallazaInternalSettings = gallazaInternalSettings
        apiService = diProvider.networkModule().apiService()
        photoUploadSliceImpl.setCoroutineScope(scope)
        initUseCases(application, gallazaSettings, callbacksDeliveryUseCase)
        identificationUserDetailsSliceImpl.setFaceAuthenticationInfoStore(faceAuthenticationInfoStore)
    }

    /**
     * Subscribed in requestDisposables, so cancelPhotoUpload() stops delivery. Each result is
     * acknowledged with onPhotoResultHandled() after the UI state has been set.
     */
    private fun navigateFromPhotoResults() {
        requestDisposables.add(
            identificationSession!!.photoUploadResults()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ model ->
                    Log.d("gallazaSDKLog", "navigateFromPhotoResultsIntent delivered: $model")
                    if (model.success) {
                        photoUploadState().value = Event(PhotoUploadState.Uploaded(model.isImageUploaded))
                    } else {
                        photoUploadError().value = PhotoUploadError.Failed(model.errorMessage, model.canContinue)
                    }
                    identificationSession!!.onPhotoResultHandled()
                }, { error ->
                    handleErrorUseCase.handle(error)
                })
        )
    }

    /**
     * The remaining steps are set, stored document images are deleted and the next step is shown
     * only after the type has been accepted.
     */
    fun setDocumentType(document: Document) {
        identificationFlowData!!.setSelectedDocumentType(document.typeInfo().documentType())
        submitDocumentType(document) {
            setSteps(currentDocumentStore.document()!!.remainingSteps())
            internalStorageManager.clearDocumentImages()
            showNextStep()
        }
    }

    /**
     * A face step never gets the rectangle overlay. Other steps get it only when the provider
     * marks the camera step as a rectangle step.
     */
    fun cameraViewType(): GallazaCameraViewTypeEnum {
        if (currentStep() != "FACE") {
            if (stepInstructionsProvider.isRectangleStep(currentDocumentStore.document()?.cameraStep())) {
                return GallazaCameraViewTypeEnum.WithRectangle
            }
        }
        return GallazaCameraViewTypeEnum.WithoutRectangle
    }

    /**
     * Marks analysis data as completed and resets analysis, so the next capture starts a fresh
     * analysis.
     */
    fun retakeDocument() {
        identificationSession?.resetAnalysis()
        storeDocumentAnalyzationData.setCompleted(true)
        setAddInitialAgreementFragment(false)
        analysisAction().value = DocumentAnalysisAction.Reset
    }

    /**
     * A retake whose document has exactly one step, and that step is the Miralia step, only needs
     * the login again (RETAKE_ONLY_LOGIN). Any other retake is RETAKE. Missing flow data or a
     * non-retake flow gives REGULAR.
     */
    fun getMiraliaFlowType(): MiraliaFlowTypeEnum {
        val flowType = identificationFlowData?.flowType()
        var miraliaFlowType = MiraliaFlowTypeEnum.REGULAR

        if (flowType == GallazaFlowType.RETAKE) {
            if (currentDocumentStore.document()!!.steps().size == 1) {
                val miraliaStep = currentDocumentStore.document()!!.steps()
                    .firstOrNull { it.name() == Step.MIRALIA.jsonName }
                if (miraliaStep != null) {
                    return MiraliaFlowTypeEnum.RETAKE_ONLY_LOGIN
                }
            }
            miraliaFlowType = MiraliaFlowTypeEnum.RETAKE
        }

        return miraliaFlowType
    }

    /**
     * Responses that are not successful are filtered out, so they produce neither an event nor an
     * error callback.
     */
    fun fetchNFCKeyValues() {
        disposables.add(
            getNFCKeyValuesUseCase.getKeyValues(gallazaSettings.authToken)
                .retryObservable(5, 5L, false)
                .filter { it.isSuccessful }
                .map { it.body()!! }
                .subscribeOn(diProvider.schedulers().io())
                .observeOn(diProvider.schedulers().main())
                .subscribe({ model ->
                    gallazaInternalLoggingHandler.logEvent(
                        GallazaLoggingTypeEnum.NETWORKREQEUST.tag,
                        "finished - nfc/init"
                    )
                    nfcKeyValuesEvent().value = Event(model)
                }, { error ->
                    handleErrorUseCase.handle(error)
                })
        )
    }

    /**
     * Order: the session clears its current step and takes the new document before the store and
     * the step list are replaced. Only then is analysis told of the update and navigate() called,
     * so navigation sees the new steps.
     */
    fun onDocumentUpdated(updatedDocument: Document) {
        identificationSession?.onDocumentUpdated()
        storeDocumentAnalyzationData.setCompleted(true)
        identificationSession!!.clearCurrentStep()
        identificationSession!!.updateDocument(updatedDocument)
        currentDocumentStore.setDocument(updatedDocument)
        setSteps(updatedDocument.steps().toMutableList())
        analysisAction().value = DocumentAnalysisAction.DocumentUpdated(updatedDocument)
        if (identificationFlowData?.requiresNfc(updatedDocument) == true) {
            nfcRequiredEvent.value = Event(true)
        }
        navigate()
    }

    /**
     * Null, not an empty list, is published, so observers can tell "cleared" apart from "no
     * types".
     */
    fun clearDocumentTypes() {
        initialLoadingData?.setDocumentTypes(ArrayList())
        _documentTypes.value = null
    }

    /**
     * The device language is used unless a locale was selected in the settings.
     */
    fun getInstructions(): Instructions {
        var language = Locale.getDefault().language
        val selectedLocale = gallazaSettings.selectedLocale
        if (selectedLocale != null) {
            language = selectedLocale
        }
        val step = currentDocumentStore.document()!!.currentStep()
        val documentType = currentDocumentStore.document()!!.typeInfo().documentType()
        return stepInstructionsProvider.getInstructions(step, documentType, language)
    }

    /**
     * The next-pressed, scanning-done and upload flags are set for every item kind. Only bitmaps,
     * PDFs and angle videos go on to navigate. A bitmap in a face-authentication-only flow uploads
     * the analyzed document instead.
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

    fun startVerification(
        gallazaSettings: GallazaSettingsV2,
        gallazaInternalSettings: IdenfyInternalSettings,
        isRestored: Boolean,
        callbacksDeliveryUseCase: CallbacksDeliveryUseCase
    ) {
        gallazaInternalLoggingHandler.setGallazaSettings(gallazaSettings)
        this.isRestored = isRestored
        // A second call on the same ViewModel (the activity was recreated but the ViewModel
        // survived) only rebinds callback delivery to the new caller and returns. The use cases
        // and session built on the first call are kept, so state is not rebuilt.
        if (sessionInitMarker != null) {
            callbacksHandlingUseCase.setCallbacksDeliveryUseCase(callbacksDeliveryUseCase)
            SdkLogger.logInfo("cameraactivity recreated, cameraviewmodel not")
            return
        }
        SdkLogger.logInfo("cameraactivity recreated, cameraviewmodel also")
        // The marker is set before initialize() runs, so a later call takes the early return above
        // even if initialization has only partly completed.
        sessionInitMarker = Any()
        initialize(gallazaSettings, gallazaInternalSettings, callbacksDeliveryUseCase)
        // Loading is announced before the background observer starts, so observers see the loading
        // state first.
        initialLoadingResource.value = Resource.loading(null)
        observeAppInBackground()
    }

    /**
     * An MFA challenge string that matches none of the listed methods causes no navigation.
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
     * Analysis restarts only when pause is explicitly false. A null state leaves it stopped.
     */
    fun resumeAnalysis() {
        if (isAnalysisPaused() == false) {
            startAnalysis()
        }
    }

    /**
     * Document types are prefetched only when a country is preselected, the identification is
     * neither auto- nor manually suspected, and manual status is INACTIVE. Otherwise loading
     * completes at once without document types. The smart-engine file is requested for the first
     * country in the list.
     */
    fun checkGarreTecOrNavigate(partnerInfo: PartnerInfo, countriesList: List<Country>) {
        val result = diProvider.identificationResultsModule().identificationResultStore().result()
        if (IssuingCountrySelector.select(countriesList) != IssuingCountrySelection.NotSelected &&
            !result.suspectedIdentificationStatus.autoSuspected &&
            !result.suspectedIdentificationStatus.manualSuspected &&
            result.manualIdentificationStatus == InternalManualIdentificationStatus.INACTIVE
        ) {
            if (partnerInfo.garreTec) {
                getGarreTecFileUseCase.getFile(countriesList.first().code) { path ->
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
     * The country list is read on the IO thread alongside the questionnaire. When provider
     * selection is required, the loading indicator is left on for fetchProviders() to hide.
     */
    fun fetchQuestionnaire() {
        requestDisposables.add(
            fetchQuestionnaireUseCase.fetch(identificationFlowData!!.partnerInfo().scanRef)
                .flatMap { questionnaire ->
                    val countries = getLocalCountryListUseCase.getCountries()
                    Single.just(Pair(questionnaire, countries))
                }
                .subscribeOn(diProvider.schedulers().io())
                .observeOn(diProvider.schedulers().main())
                .subscribe({ questionnaireWithCountries ->
                    gallazaInternalLoggingHandler.logEvent(
                        GallazaLoggingTypeEnum.NETWORKREQEUST.tag,
                        "finished - identification/identifications"
                    )
                    _questionnaire.value = questionnaireWithCountries
                    if (identificationFlowData!!.partnerInfo().providerSelectionRequired) {
                        fetchProviders()
                    } else {
                        showLoading().value = Event(false)
                    }
                }, { error ->
                    handleErrorUseCase.handle(error)
                })
        )
    }

    /**
     * The check runs on the calling thread. Only the counting itself moves to the IO dispatcher.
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

    fun submitPrivacyPolicy(submitPrivacyPolicy: SubmitPrivacyPolicy, completion: () -> Unit) {
        requestDisposables.add(
            submitPrivacyPolicyUseCase.submit(submitPrivacyPolicy)
                .subscribeOn(diProvider.schedulers().io())
                .observeOn(diProvider.schedulers().main())
                .subscribe({
                    gallazaInternalSettings.setPrivacyPolicySubmitted(true)
                    gallazaInternalLoggingHandler.logEvent(
                        GallazaLoggingTypeEnum.NETWORKREQEUST.tag,
                        "finished - identification/submit-privacy-policy"
                    )
                    completion()
                }, { error ->
                    handleErrorUseCase.handle(error)
                })
        )
    }

    /**
     * Precedence: manual review first, then all steps completed, then document step, then face
     * step. Only one branch runs per call. If none applies, nothing is emitted.
     */
    fun navigate() {
        Log.d("gallazaSDKLog", "navigate called")
        if (currentDocumentStore.document()!!.isManualReviewRequired()) {
            navigateToManualReview().value = Event(true)
            return
        }
        if (currentDocumentStore.isAllStepsCompleted()) {
            if (identificationFlowData!!.hasCustomWaitingFragment(currentDocumentStore.document()!!)) {
                val steps = StepsMapper.map(currentDocumentStore.document()!!.steps())
                val fragment = GallazaCallbackController.onGallazaFlowFinished(GallazaFlowSettings(steps))
                customWaitingFragmentEvent().value = Event(fragment)
            } else {
                setAuthenticationFragmentOpen(true)
                SdkLogger.logDebug("navigates to identification results fragment")
            }
        } else if (currentDocumentStore.isDocumentStep()) {
            photoUploadError().value = null
            // On the first document step the camera session is turned off before the session is
            // opened. Upload-only flows return here with it still off. Every other flow turns it
            // back on and shows the camera instructions.
            if (currentDocumentStore.isFirstDocumentStep()) {
                SdkLogger.logDebug("navigates to document camera session fragment")
                setCameraSessionEnabled(false)
                openCameraSession()
                if (identificationFlowData?.isUploadOnly() == true) {
                    navigateToUpload().value = Event(true)
                    return
                }
                setCameraSessionEnabled(true)
                navigateToElroTorInstructions().value = Event(false)
            } else {
                if (identificationFlowData?.isUploadOnly() == true) {
                    navigateToUpload().value = Event(true)
                } else {
                    navigateToElroTorInstructions().value = Event(false)
                }
                openCameraSession()
            }
        } else if (currentDocumentStore.isFaceStep()) {
            photoUploadError().value = null
            if (currentDocumentStore.isFaceStepReady()) {
                // When NFC is required and the flow is not upload-only, a ready face step only
                // advances the document to its next step. No navigation event is emitted from
                // here.
                if (identificationFlowData?.requiresNfc(currentDocumentStore.document()) == true) {
                    if (identificationFlowData?.isUploadOnly() == false) {
                        currentDocumentStore.document()?.moveToNextStep()
                        return
                    }
                }
                if (identificationFlowData?.isUploadOnly() == true) {
                    openCameraSession()
                    navigateToUpload().value = Event(true)
                    return
                }
                SdkLogger.logDebug("navigates to face camera session fragment")
                openCameraSession()
                setFaceCameraEnabled(true)
            } else {
                navigateToFaceCameraInstructions().value = Event(false)
                openCameraSession()
            }
        }
    }

    fun submitQuestionnaire(questionnaireSubmissionModel: QuestionnaireSubmissionModel) {
        requestDisposables.add(
            submitQuestionnaireUseCase.submit(questionnaireSubmissionModel)
                .subscribeOn(diProvider.schedulers().io())
                .observeOn(diProvider.schedulers().main())
                .subscribe({
                    gallazaInternalLoggingHandler.logEvent(
                        GallazaLoggingTypeEnum.NETWORKREQEUST.tag,
                        "finishedPost - identification/identifications"
                    )
                    _questionnaireSubmitted.value = Event(true)
                }, { error ->
                    handleErrorUseCase.handle(error)
                })
        )
    }

    /**
     * Enables the face camera for the face step and the document camera session for any other
     * step.
     */
    fun onDocumentSelected() {
        if (currentStep() == Step.FACE.jsonName) {
            setFaceCameraEnabled(true)
        } else {
            setCameraSessionEnabled(true)
        }
    }

    /**
     * SkipAnalysisEnum.Success bypasses the upload and moves on at once, for any upload item kind.
     * Any other value uploads first.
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
        uploadPhoto(gallazaUploadItem, currentDocumentStore.document()!!.currentStep(), skipAnalysisEnum)
        // The screen waits for the server's photo result only for PDFs or flows that wait for
        // photo results, and only when analysis was not skipped. In that case it shows the
        // uploading state instead of advancing.
        if (gallazaUploadItem is GallazaUploadItem.PdfUpload || identificationFlowData?.waitsForPhotoResults() == true) {
            if (skipAnalysisEnum == SkipAnalysisEnum.NotSkip) {
                navigateFromPhotoResults()
                photoUploadState().value = Event(PhotoUploadState.Uploading)
                return
            }
        }
        // A skipped step reports StepSkipped to the camera session instead of navigating.
        if (identificationFlowData?.isStepSkipped(currentStep()!!) == true) {
            identificationSession!!.cameraEvents().value = Event(CameraSessionEvent.StepSkipped)
            return
        }
        uploadItem(gallazaUploadItem)
    }

    fun fetchProviders() {
        requestDisposables.add(
            getProviderListUseCase.getProviders(AuthTokenRequest(gallazaSettings.authToken))
                .retrySingle(5, 5L, false)
                .subscribeOn(diProvider.schedulers().io())
                .observeOn(diProvider.schedulers().main())
                .subscribe({ dto ->
                    gallazaInternalLoggingHandler.logEvent(
                        GallazaLoggingTypeEnum.NETWORKREQEUST.tag,
                        "finished - identification/get-providers"
                    )
                    _providers.value = dto.providers!!
                    showLoading().value = Event(false)
                }, { error ->
                    handleErrorUseCase.handle(error)
                })
        )
    }

    /**
     * The pending login response must be MiraliaMFARequired, because its requestId is sent back
     * with the code. Any other value, including null, makes the cast throw.
     */
    fun submitMfaResponse(password: String?, code: String?, activity: GallazaMainActivity) {
        val authToken = gallazaSettings.authToken
        val response = identificationSession?.miraliaLoginResponse()
        val requestId = (response as MiraliaMFARequired).method.requestId
        val model = MFASubmissionModel(authToken, password, code, requestId)
        submitMFAResponseUseCase.submit(model) { loginResponse ->
            handleMiraliaResponse(activity, loginResponse)
        }
    }

    /**
     * Every disposable group is disposed so that no Rx callback reaches a cleared ViewModel.
     * Cancelling the shared job stops coroutines started through launch() and through scope alike.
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
        internalStorageManager.clearAll()
        job.cancelChildren()
        job.cancel()
    }

    /**
     * The locale is applied before the flow is built. A missing liveness capability is reported
     * only after the flow exists, so the error goes through the error holder set up by then.
     */
    fun onInitialLoadingDataReceived(initialLoadingDataViewModel: InitialLoadingDataViewModel) {
        setSdkVersion()
        applyLocale(gallazaSettings, initialLoadingDataViewModel.partnerInfo())
        initialLoadingData = initialLoadingDataViewModel
        val partnerInfo = initialLoadingDataViewModel.partnerInfo()
        initializeFlow(partnerInfo, gallazaSettings, initialLoadingDataViewModel.countries())
        _countries.value = initialLoadingDataViewModel.countries()
        if (!isLivenessSupported(partnerInfo)) {
            errorStateHolder.errorEmitter().emit(GallazaErrorFactory.livenessUnavailable())
        }
    }

    /**
     * clear() rather than dispose() keeps requestDisposables usable for later requests. It also
     * drops every other request held there, such as document-type or questionnaire fetches still
     * in flight.
     */
    fun cancelPhotoUpload() {
        requestDisposables.clear()
        if (isFaceAuthenticationOnly()) {
            restartFaceAuthenticationEvent().value = Event(true)
        }
        identificationSession?.cancelPendingUploads()
    }

    /**
     * The full answers go to the user-details store, while the persisted internal settings get a
     * copy without image-file answers. Example: for keys ["photo"], {"s1": {"name": a, "photo":
     * b}} is stored in settings as {"s1": {"name": a}}. A section left with no answers is still
     * kept, as an empty map.
     */
    fun storeAnswers(
        imageFileAnswerKeys: List<String>,
        answers: Map<String, Map<String, Map<String, QuestionnaireAnswer>>>
    ) {
        storeUserDetailsDetails.setQuestionnaireAnswers(answers)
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
     * Same split as storeAnswers(), applied to one section. Both stores' returned maps are mutated
     * in place.
     */
    fun storeSectionAnswers(
        section: String,
        imageFileAnswerKeys: List<String>,
        answers: Map<String, Map<String, QuestionnaireAnswer>>
    ) {
        storeUserDetailsDetails.questionnaireAnswers()[section] = answers
        val filtered = LinkedHashMap<String, Map<String, QuestionnaireAnswer>>()
        answers.forEach { (key, value) ->
            if (!imageFileAnswerKeys.contains(key)) {
                filtered[key] = value
            }
        }
        gallazaInternalSettings.questionnaireAnswers()[section] = filtered.toMutableMap()
    }

    /**
     * Answers held in memory are preferred when the section has any keys. Otherwise the persisted
     * copy is used, which lacks image-file answers. With neither, a new empty map is returned.
     */
    fun getSectionAnswers(key: String): Map<String, Map<String, QuestionnaireAnswer>> {
        val map = storeUserDetailsDetails.questionnaireAnswers()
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
     * Falls back to the persisted answers only when the in-memory store has no sections at all.
     */
    fun getAllAnswers(): Map<String, Map<String, Map<String, QuestionnaireAnswer>>> {
        val map = storeUserDetailsDetails.questionnaireAnswers()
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

    fun analysisResult(): MutableLiveData<Event<DocumentAnalysisResult>> =
        documentAnalyzationSliceImpl.analysisResult()

    fun garreTecPath(): MutableLiveData<Event<String>> = gallazaFlowCheckingImpl.garreTecPath()

    /**
     * A null country is ignored.
     */
    fun selectIssuingCountry(country: Country?) {
        if (country != null) {
            setIssuingCountry(country.code)
        }
    }

    fun navigateToCountrySelection(): MutableLiveData<Event<Boolean>> = gallazaRoutingImpl.navigateToCountrySelection()

    fun setShowImageLayoutVisibility(showImageLayoutVisibility: Boolean?) {
        gallazaUIVisibilityImpl.setShowImageLayoutVisibility(showImageLayoutVisibility)
    }

    fun setSessionStartHandler(sessionStartHandler: SessionStartHandler) {
        startSessionSliceImpl.setSessionStartHandler(sessionStartHandler)
    }

    fun showImagePreviewEvent(): MutableLiveData<Event<Boolean>> = gallazaUIVisibilityImpl.showImagePreviewEvent()

    fun navigateToSuspectedIdentification(): MutableLiveData<Event<Boolean>> =
        gallazaRoutingImpl.navigateToSuspectedIdentification()

    fun setFaceRetakeEnabled(enabled: Boolean) {
        gallazaRoutingImpl.setFaceRetakeEnabled(enabled)
    }

    fun isDocumentFlowEnabled(): Boolean = gallazaFlowCheckingImpl.isDocumentFlowEnabled()

    fun setDocumentTypeChangeCallbacks() = Unit

    fun isFaceFlowEnabled(): Boolean = gallazaFlowCheckingImpl.isFaceFlowEnabled()

    fun isLoadingVisible(): LiveData<Boolean> = gallazaUIVisibilityImpl.isLoadingVisible()

    fun setPhotoUploadHandler(photoUploadHandler: PhotoUploadHandler) {
        photoUploadSliceImpl.setPhotoUploadHandler(photoUploadHandler)
    }

    fun isFaceAuthenticationOnly(): Boolean = identificationUserDetailsSliceImpl.isFaceAuthenticationOnly()

    fun navigateToCaptcha(): MutableLiveData<Event<Boolean>> = gallazaRoutingImpl.navigateToCaptcha()

    fun showImageLayout(): LiveData<Boolean> = gallazaUIVisibilityImpl.showImageLayout()

    fun setDocumentTypes(documentTypes: List<Document>) {
        _documentTypes.value = documentTypes
    }

    fun setScanningDone(done: Boolean) {
        gallazaUIVisibilityImpl.setScanningDone(done)
    }

    fun isLivenessSupported(partnerInfo: PartnerInfo): Boolean = livenessCheckSliceImpl.isLivenessSupported(partnerInfo)

    fun currentStep(): String? = currentDocumentStore.document()?.currentStep()

    fun navigateToMfaCode(): MutableLiveData<Event<Boolean>> = gallazaRoutingImpl.navigateToMfaCode()

    fun nfcKeyValuesEvent(): MutableLiveData<Event<NFCReadingKeyValuesModel>> = nfcFlowSliceImpl.nfcKeyValuesEvent()

    fun setZoomLivenessEnabled(enabled: Boolean) {
        gallazaRoutingImpl.setZoomLivenessEnabled(enabled)
    }

    fun checkLiveness(livenessCheck: LivenessCheck, step: String?, attemptCount: Int, callback: (Boolean) -> Unit) {
        identificationUserDetailsSliceImpl.checkLiveness(livenessCheck, step, attemptCount, callback)
    }

    fun navigateToMfaResponseCode(): MutableLiveData<Event<Boolean>> = gallazaRoutingImpl.navigateToMfaResponseCode()

    fun documentStep(): LiveData<DocumentStep> = identificationUserDetailsSliceImpl.documentStep()

    fun setSteps(steps: List<DocumentStep>) {
        identificationUserDetailsSliceImpl.setSteps(steps)
    }

    fun setAnalysisConfig(analysisConfig: AnalysisConfig) {
        documentAnalyzationSliceImpl.setAnalysisConfig(analysisConfig)
    }

    fun closeSdk() {
        handleOnSDKCloseSliceImpl.closeSdk()
    }

    fun instructionsLiveData(): MutableLiveData<Instructions> = identificationUserDetailsSliceImpl.instructionsLiveData()

    fun setAnalysisResultHandler(analysisResultHandler: AnalysisResultHandler) {
        documentAnalyzationSliceImpl.setAnalysisResultHandler(analysisResultHandler)
    }

    fun mapRetakeSteps(retakeSteps: RetakeSteps): List<Step> =
        identificationResultsHandlerSliceImpl.mapRetakeSteps(retakeSteps)

    fun startAnalysis() {
        documentAnalyzationSliceImpl.startAnalysis()
    }

    fun showNextStep() {
        identificationUserDetailsSliceImpl.showNextStep()
    }

    fun analysisAction(): MutableLiveData<DocumentAnalysisAction> = documentAnalyzationSliceImpl.analysisAction()

    fun setCameraPhotoStore(cameraPhotoStore: CameraPhotoStore) {
        photoUploadSliceImpl.setCameraPhotoStore(cameraPhotoStore)
    }

    fun analysisInProgressEvent(): MutableLiveData<Event<Boolean>> = documentAnalyzationSliceImpl.analysisInProgressEvent()

    fun openCameraSession() {
        identificationUserDetailsSliceImpl.openCameraSession()
    }

    fun mapInstruction(instructionEnum: InstructionEnum): InstructionEnum =
        identificationUserDetailsSliceImpl.mapInstruction(instructionEnum)

    fun nextButtonPressed(): LiveData<Boolean> = gallazaUIVisibilityImpl.nextButtonPressed()

    fun isLanguageSelectionEnabled(): Boolean = gallazaSettingsCheckingImpl.isLanguageSelectionEnabled()

    fun nfcKeyValues(): LiveData<Event<NFCReadingKeyValuesModel>> = nfcFlowSliceImpl.nfcKeyValues()

    fun appInBackground(): MediatorLiveData<Boolean> = observeAppInBackgroundSliceImpl.appInBackground()

    fun shouldShowInstructions(): Boolean = identificationUserDetailsSliceImpl.shouldShowInstructions()

    fun nfcReadingResult(): MutableLiveData<Event<NFCReadingResult>> = nfcFlowSliceImpl.nfcReadingResult()

    fun issuingCountrySelection(): IssuingCountrySelection = identificationUserDetailsSliceImpl.issuingCountrySelection()

    fun navigateToDocumentSelection(): MutableLiveData<Event<Boolean>> = gallazaRoutingImpl.navigateToDocumentSelection()

    fun isLastStep(): Boolean = identificationUserDetailsSliceImpl.isLastStep()

    fun setSdkCloseHandler(sdkCloseHandler: SdkCloseHandler) {
        handleOnSDKCloseSliceImpl.setSdkCloseHandler(sdkCloseHandler)
    }

    fun onSessionStarted(callback: () -> Unit) {
        startSessionSliceImpl.onSessionStarted(callback)
    }

    fun navigateToOnBoarding(): MutableLiveData<Event<Boolean>> = gallazaRoutingImpl.navigateToOnBoarding()

    fun nfcTag(): MutableLiveData<Event<Tag>> = nfcFlowSliceImpl.nfcTag()

    fun isFirstStep(): Boolean = identificationUserDetailsSliceImpl.isFirstStep()

    fun navigateToConfirmation(): MutableLiveData<Event<Boolean>> = gallazaRoutingImpl.navigateToConfirmation()

    fun sessionStartedEvent(): MutableLiveData<Event<Boolean>> = startSessionSliceImpl.sessionStartedEvent()

    fun imageUri(): LiveData<Uri> = gallazaUIVisibilityImpl.imageUri()

    fun isAnalysisPaused(): Boolean? = identificationUserDetailsSliceImpl.isAnalysisPaused()

    fun setGallazaError(gallazaError: GallazaError) {
        observeGallazaErrorSliceImpl.setGallazaError(gallazaError)
    }

    fun navigateToFaceAuthentication(): MutableLiveData<Event<Boolean>> = gallazaRoutingImpl.navigateToFaceAuthentication()

    fun foregroundBackgroundListener(): ForegroundBackgroundListener =
        observeAppInBackgroundSliceImpl.foregroundBackgroundListener()

    /**
     * The read runs on the IO dispatcher under the ViewModel's job, so clearing the ViewModel
     * cancels it.
     */
    fun launchNFCReading(isoDep: IsoDep, readingValues: NFCReadingKeyValuesModel) {
        launch {
            withContext(Dispatchers.IO) {
                nfcReadingUseCase.read(isoDep, readingValues)
            }
        }
    }

    fun postGallazaError(gallazaError: GallazaError) {
        observeGallazaErrorSliceImpl.postGallazaError(gallazaError)
    }

    override fun miraliaLoginResponse(): MutableLiveData<Event<MiraliaLoginResponse>> =
        gallazaRoutingImpl.miraliaLoginResponse()

    fun navigateToFaceCameraInstructions(): MutableLiveData<Event<Boolean>> =
        gallazaRoutingImpl.navigateToFaceCameraInstructions()

    fun navigateToElroTorInstructions(): MutableLiveData<Event<Boolean>> =
        gallazaRoutingImpl.navigateToElroTorInstructions()

    fun navigateToLivenessInstructions(): MutableLiveData<Event<Boolean>> =
        gallazaRoutingImpl.navigateToLivenessInstructions()

    fun navigateToNfcInstructions(): MutableLiveData<Event<Boolean>> = gallazaRoutingImpl.navigateToNfcInstructions()

    fun customWaitingFragmentEvent(): MutableLiveData<Event<CustomWaitingFragment>> =
        gallazaRoutingImpl.customWaitingFragmentEvent()

    fun navigateToNfcReading(): MutableLiveData<Event<Boolean>> = gallazaRoutingImpl.navigateToNfcReading()

    fun photoUploadError(): MutableLiveData<PhotoUploadError?> = gallazaUIVisibilityImpl.photoUploadError()

    fun observeAppInBackground() {
        observeAppInBackgroundSliceImpl.observeAppInBackground()
    }

    fun setAuthenticationResult(authenticationResultResponse: AuthenticationResultResponseInternal) {
        identificationResultsHandlerSliceImpl.setAuthenticationResult(authenticationResultResponse)
    }

    fun navigateToNfcResults(): MutableLiveData<Event<Boolean>> = gallazaRoutingImpl.navigateToNfcResults()

    fun photoUploadState(): MutableLiveData<Event<PhotoUploadState>> = gallazaUIVisibilityImpl.photoUploadState()

    fun uploadAnalyzedDocument() {
        documentAnalyzationSliceImpl.uploadAnalyzedDocument()
    }

    fun setImageViewResultFullSize(imageViewResultFullSize: Boolean?) {
        gallazaUIVisibilityImpl.setImageViewResultFullSize(imageViewResultFullSize)
    }

    fun completeDocumentSelection() {
        identificationSession!!.onDocumentSelected()
    }

    fun restartFaceAuthenticationEvent(): MutableLiveData<Event<Boolean>> =
        gallazaRoutingImpl.restartFaceAuthenticationEvent()

    /**
     * Runs in scope on the main dispatcher. Any off-main work is up to the uploader.
     */
    fun uploadBackgroundPhotosSeparately(step: String, isFrontSide: Boolean) {
        scope.launch {
            backgroundPhotoUploader.upload(step, isFrontSide)
        }
    }

    fun navigateToQuestionnaire(): MutableLiveData<Event<Boolean>> = gallazaRoutingImpl.navigateToQuestionnaire()

    fun uploadPhoto(gallazaUploadItem: GallazaUploadItem, step: String, skipAnalysisEnum: SkipAnalysisEnum) {
        photoUploadSliceImpl.uploadPhoto(gallazaUploadItem, step, skipAnalysisEnum)
    }

    fun navigateToPrivacyPolicy(): MutableLiveData<Event<Boolean>> = gallazaRoutingImpl.navigateToPrivacyPolicy()

    fun miraliaRetake(): MutableLiveData<Boolean> = gallazaRoutingImpl.miraliaRetake()

    fun navigateToProviderSelection(): MutableLiveData<Event<Boolean>> = gallazaRoutingImpl.navigateToProviderSelection()

    fun analysisFeedback(): MutableLiveData<Event<AnalysisFeedback>> = documentAnalyzationSliceImpl.analysisFeedback()

    fun gallazaError(): LiveData<GallazaError> = observeGallazaErrorSliceImpl.gallazaError()

    fun navigateToManualReview(): MutableLiveData<Event<Boolean>> = gallazaRoutingImpl.navigateToManualReview()

    fun preparePhotoForFaceAuthentication(bitmap: IdenfyBitmap, callback: (String) -> Unit) {
        scope.launch {
            preparePhotoForFaceAuthenticationUseCase.prepare(scope, bitmap, callback)
        }
    }

    fun setSelectedProviderName(providerName: String?) {
        gallazaRoutingImpl.setSelectedProviderName(providerName)
    }

    fun navigateToAdditionalSteps(): MutableLiveData<Event<Boolean>> = gallazaRoutingImpl.navigateToAdditionalSteps()

    fun finishFlowEvent(): MutableLiveData<Event<Boolean>> = gallazaRoutingImpl.finishFlowEvent()

    fun setMfaRequired(required: Boolean) {
        gallazaRoutingImpl.setMfaRequired(required)
    }

    fun navigateToDocumentVideo(): MutableLiveData<Event<Boolean>> = gallazaRoutingImpl.navigateToDocumentVideo()

    fun sdkCloseState(): LiveData<SdkCloseState> = handleOnSDKCloseSliceImpl.sdkCloseState()

    fun navigateToUtilityBill(): MutableLiveData<Event<Boolean>> = gallazaRoutingImpl.navigateToUtilityBill()

    fun setNextButtonPressed(nextButtonPressed: Boolean?) {
        gallazaUIVisibilityImpl.setNextButtonPressed(nextButtonPressed)
    }

    fun navigateToUpload(): MutableLiveData<Event<Boolean>> = gallazaRoutingImpl.navigateToUpload()

    fun navigateToAdditionalDocuments(): MutableLiveData<Event<Boolean>> =
        gallazaRoutingImpl.navigateToAdditionalDocuments()

    fun resetNavigation() {
        gallazaRoutingImpl.resetNavigation()
    }

    fun navigateToPhotoConfirmation(): MutableLiveData<Event<Boolean>> = gallazaRoutingImpl.navigateToPhotoConfirmation()

    fun gallazaErrorEvent(): MutableLiveData<GallazaError> = observeGallazaErrorSliceImpl.gallazaErrorEvent()

    fun setElroTorVisible(visible: Boolean) {
        gallazaRoutingImpl.setElroTorVisible(visible)
    }

    fun setImageUri(uri: Uri?) {
        gallazaUIVisibilityImpl.setImageUri(uri)
    }

    fun navigateToLanguageSelection(): MutableLiveData<Event<Boolean>> = gallazaRoutingImpl.navigateToLanguageSelection()

    fun errorDisposables(): CompositeDisposable = observeGallazaErrorSliceImpl.errorDisposables()

    fun imageViewResultFullSize(): LiveData<Boolean> = gallazaUIVisibilityImpl.imageViewResultFullSize()

    fun setCameraSessionEnabled(enabled: Boolean) {
        gallazaRoutingImpl.setCameraSessionEnabled(enabled)
    }

    fun navigateToSuccessScreen(): MutableLiveData<Event<Boolean>> = gallazaRoutingImpl.navigateToSuccessScreen()

    fun navigateToFailureScreen(): MutableLiveData<Event<Boolean>> = gallazaRoutingImpl.navigateToFailureScreen()

    fun setFaceCameraEnabled(enabled: Boolean) {
        gallazaRoutingImpl.setFaceCameraEnabled(enabled)
    }

    fun navigateToWaitingScreen(): MutableLiveData<Event<Boolean>> = gallazaRoutingImpl.navigateToWaitingScreen()

    fun retakeButtonPressed(): LiveData<Boolean> = gallazaUIVisibilityImpl.retakeButtonPressed()

    fun setAddInitialAgreementFragment(addInitialAgreementFragmentMutableLiveData: Boolean?) {
        gallazaRoutingImpl.setAddInitialAgreementFragment(addInitialAgreementFragmentMutableLiveData)
    }

    fun navigateToRetake(): MutableLiveData<Event<Boolean>> = gallazaRoutingImpl.navigateToRetake()

    fun setLivenessCameraEnabled(enabled: Boolean) {
        gallazaRoutingImpl.setLivenessCameraEnabled(enabled)
    }

    fun showLoading(): MutableLiveData<Event<Boolean>> = gallazaRoutingImpl.showLoading()

    fun setUploadFlag(uploaded: Boolean) {
        gallazaRoutingImpl.setUploadFlag(uploaded)
    }

    fun setSdkUsable(isUsable: Boolean) {
        gallazaRoutingImpl.setSdkUsable(isUsable)
    }

    fun navigateToFaceLiveness(): MutableLiveData<Event<Boolean>> = gallazaRoutingImpl.navigateToFaceLiveness()

    fun navigateToIdentificationCancelled(): MutableLiveData<Event<Boolean>> =
        gallazaRoutingImpl.navigateToIdentificationCancelled()

    fun setAuthenticationFragmentOpen(authenticationFragmentOpenMutableLiveData: Boolean?) {
        gallazaRoutingImpl.setAuthenticationFragmentOpen(authenticationFragmentOpenMutableLiveData)
    }

    fun setRetakeButtonPressed(retakeButtonPressed: Boolean?) {
        gallazaUIVisibilityImpl.setRetakeButtonPressed(retakeButtonPressed)
    }

    fun documentTypeChangeEvent(): MutableLiveData<Event<DocumentTypeChange>> =
        identificationUserDetailsSliceImpl.documentTypeChangeEvent()

    fun setLoadingVisible(visible: Boolean) {
        gallazaUIVisibilityImpl.setLoadingVisible(visible)
    }

    fun setLivenessRetake(retake: Boolean) {
        gallazaRoutingImpl.setLivenessRetake(retake)
    }

    fun setSaveFragments(saveFragments: Boolean?) {
        gallazaUIVisibilityImpl.setSaveFragments(saveFragments)
    }

    fun navigateToDocumentChange(): MutableLiveData<Event<Boolean>> = gallazaRoutingImpl.navigateToDocumentChange()

    fun authenticationResult(): MutableLiveData<AuthenticationResultResponseInternal> =
        identificationResultsHandlerSliceImpl.authenticationResult()

    fun imageConfirmedEvent(): MutableLiveData<Event<Boolean>> = gallazaUIVisibilityImpl.imageConfirmedEvent()

    fun setDocumentStepStore(documentStepStore: DocumentStepStore) {
        identificationUserDetailsSliceImpl.setDocumentStepStore(documentStepStore)
    }

    fun saveFragments(): LiveData<Boolean> = gallazaUIVisibilityImpl.saveFragments()

    fun localeChangedEvent(): MutableLiveData<Event<Boolean>> = gallazaSettingsCheckingImpl.localeChangedEvent()

    /**
     * Starts the flow with the default document from the provider, going through the same
     * submission path as a user-chosen type.
     */
    fun captureDocument(context: Context) {
        setDocumentType(diProvider.defaultDocumentProvider().provide(context))
    }
}
