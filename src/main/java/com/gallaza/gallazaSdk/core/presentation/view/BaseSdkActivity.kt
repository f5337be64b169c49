package com.gallaza.gallazaSdk.core.presentation.view

import app.session.SplashHandler
import app.session.SplashHandlerImpl
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.lifecycle.ViewModelProvider
import upload.MainViewModelFactory
import app.session2.ZoomErrorHandler
import app.session2.ZoomErrorHandlerImpl
import app.gallaza.flow.GallazaMainViewModel
import fg.FlowEventBus
import app.flow.ActivityLifecycleHandler
import app.flow.ActivityResultHandler
import app.flow.AuthenticationFragmentGuard
import app.flow.BackActionHandler
import app.flow.BackPressHandler
import app.flow.BackPressHandlerImpl
import app.flow.CloseDialogPresenter
import app.flow.CloseFlowHandler
import app.flow.CloseFlowHandlerImpl
import app.flow.ConfigurationListener
import app.flow.DialogNavigator
import app.flow.DialogNavigatorImpl
import app.flow.DocumentFlowNavigator
import app.flow.DocumentFlowNavigatorImpl
import app.flow.DocumentSelectionHandler
import app.flow.DocumentSelectionHandlerImpl
import app.flow.ErrorDialogPresenter
import app.flow.ErrorEventHandler
import app.flow.ErrorHandler
import app.flow.FaceFlowNavigator
import app.flow.FaceFlowNavigatorImpl
import app.flow.FaceResultHandler
import app.flow.FragmentCheckHandler
import app.flow.FragmentCleaner
import app.flow.FragmentCleanerImpl
import navigation2.FragmentNavigator
import app.flow.FragmentTransactionHandler
import app.flow.FragmentTransactionHandlerImpl
import app.flow.GallazaLoadingDialog
import app.flow.GallazaResultObserver
import app.flow.IdentificationNavigator
import app.flow.KeyboardHandler
import app.flow.KeyboardHandlerImpl
import app.flow.LifecycleBinder
import app.flow.LocaleApplierImpl
import app.flow.LocaleConfigurationApplier
import app.flow.NavigationDispatcher
import app.flow.NavigationStack
import app.flow.NavigationStackImpl
import app.flow.NetworkStateHandler
import app.flow.NetworkStateHandlerImpl
import app.flow.OrientationHandler
import app.flow.OrientationHandlerImpl
import app.flow.PermissionChecker
import app.flow.PermissionCheckerImpl
import app.flow.ProcessLifecycleRegistrar
import app.flow.ResultBundleListener
import app.session2.RestartHandler
import app.session2.RestartObserver
import app.flow.RestartDialogImpl
import app.flow.RestartDialogPresenter
import app.flow.ResultScreenHandler
import app.flow.ResultScreenHandlerImpl
import app.flow.RetakeStepsHandler
import app.flow.RetryHandler
import app.flow.RetryHandlerImpl
import app.flow.SavedStateRestorer
import app.flow.ScanStateHolder
import app.flow.ScanStateHolderImpl
import app.flow.ScreenController
import app.flow.ScreenResetHandler
import app.flow.ScreenResetHandlerImpl
import app.flow.ScreenStateObserver
import app.flow.ScreenStateObserverImpl
import app.flow.SessionStateRestorer
import app.flow.SettingsLocaleApplier
import app.flow.StateRestoreListener
import app.flow.StatusChecker
import app.flow.StatusCheckerImpl
import app.flow.StepFinisher
import app.flow.BackPressNavigator
import app.flow.SuccessCallbackDispatcher
import app.flow.UploadFlowHandler
import app.flow.UploadFlowHandlerImpl
import app.callbacks.ResultDeliveryUseCase
import flow.DocumentResultObserver
import flow.DocumentResultObserverImpl
import flow.UploadErrorHandler
import flow.UploadErrorHandlerImpl
import jd.LambdaViewModelFactory
import app.liveness.LivenessScreen
import app.liveness.SessionObserver
import app.liveness.SessionObserverImpl
import app.liveness.UploadObserver
import app.liveness.UploadObserverImpl
import me.DialogPresenter
import nb.ResultNavigator
import app.liveness2.LoadingDialogController
import app.liveness2.LoadingDialogControllerImpl
import app.liveness2.CloseDialogHandlerImpl
import app.liveness2.DialogFactory
import app.liveness2.DialogFactoryImpl
import app.liveness2.ErrorDialogHandler
import app.liveness2.ErrorDialogHandlerImpl
import app.liveness2.LivenessDialogHandler
import app.liveness2.LivenessDialogHandlerImpl
import app.processing.ProcessingStateImpl
import app.state.ScreenStateSourceImpl
import app.upload.CroppedBitmapFactory
import app.upload.CroppingAreaHolder
import app.results.UploadedPhotosStore
import app.camera.CaptureHelper
import face.auth.FaceMatchingUseCase
import face.auth.FaceMatchingUseCaseImpl
import app.network.ApiProvider
import face.auth.PhotoUploader
import face.auth.StatusRepository
import face.auth.StatusRepositoryImpl
import face.auth.UploadFileProvider
import face.auth.UploadRepository
import face.auth.UploadRepositoryImpl
import face.auth.UploadService
import face.auth.UploadServiceImpl
import face.auth.VideoUploadService
import face.auth.VideoUploadServiceImpl
import gallaza.zoom.liveness.LivenessViewModel
import gallaza.zoom.liveness.SharedFlowViewModel
import faceauth.viewmodel.UploadManager
import cropping.CameraCroppingViewModel
import identification.flow.IdentificationResultsProvider
import identification.viewmodel.IdentificationResultsViewModel
import navigation.CountrySkippingNavigator
import navigation2.Router
import upload.AppDispatcherProvider
import upload.DefaultDispatchers
import app.flow.CloseListener
import app.flow.ConnectionChecker
import app.flow.ErrorStep
import errors.GallazaErrorMessages
import app.flow.FlowStep
import app.flow.GarreTecFileLoader
import app.ids.ColorRes
import com.gallaza.gallazaSdk.api.logging.GallazaLoggingTypeEnum
import app.flow.LifecycleStep
import app.flow.ResetLoadingActionImpl
import app.flow.RestartAndNavigateUseCase
import app.flow.ResumeCameraPreviewObserver
import app.flow.SaveStateAction
import app.flow.ScreenBackNavigator
import app.flow.SdkResultHandler
import app.flow.StateSaver
import app.flow.UploadResultController
import app.flow.ZoomResultDialogPresenter
import app.liveness2.LivenessIdCheckStarterImpl
import app.liveness2.ZoomResultHandler
import app.liveness2.ZoomResultHandlerImpl
import idcheck.ZoomIdCheckUseCaseProvider

/**
 * Base activity that builds the SDK's collaborators as lazy properties, so each is created on
 * first access and then shared by every handler that asks for it. Several of them read the
 * activity itself, its fragment manager or its inflater, so none should be touched from a field
 * initializer before the activity is attached. The dependency graph between these properties must
 * stay acyclic, because a cycle would make a lazy initializer call itself again on the same thread
 * and recurse until the stack overflows.
 */
open class BaseSdkActivity : AppCompatActivity() {

    /**
     * Must be assigned before identificationNavigator, dialogNavigator or restartHandler is first
     * read, since their lazy blocks read it and a lateinit read before assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var router: Router
    var isPaused = false
    internal var sessionConfig: LivenessScreen? = null

    /**
     * ViewModelProvider keeps this instance across configuration changes. The factory, and the
     * activity reference handed to it, is used only when the store has no GallazaMainViewModel yet.
     */
    val mainViewModel: GallazaMainViewModel by lazy {
        ViewModelProvider(this, MainViewModelFactory(application, this)).get(GallazaMainViewModel::class.java)
    }

    /**
     * The factory lambda runs only when the store has no CameraCroppingViewModel. The capture and
     * photo result screens share it.
     */
    internal val documentViewModel: CameraCroppingViewModel by lazy {
        ViewModelProvider(this, LambdaViewModelFactory {
            CameraCroppingViewModel(
                DefaultDispatchers(),
                CroppingAreaHolder(),
                mainViewModel,
                ScreenStateSourceImpl(),
                AppDispatcherProvider(),
                CroppedBitmapFactory()
            )
        }).get(CameraCroppingViewModel::class.java)
    }

    /**
     * The results screen's view model, built on the flow's session once the initial loading is
     * done.
     */
    internal val faceViewModel: IdentificationResultsViewModel by lazy {
        ViewModelProvider(this, LambdaViewModelFactory {
            IdentificationResultsViewModel(
                mainViewModel.identificationResultsStore,
                mainViewModel.getIdentificationStepsStateUIUseCase,
                mainViewModel.identificationSession,
                mainViewModel.identificationResultsService,
                mainViewModel.identificationSession?.let {
                    IdentificationResultsProvider(mainViewModel.diProvider.identificationResultsPresenter(), it)
                },
                mainViewModel.storeIdentificationCallbackStatusRegular,
                mainViewModel.diProvider.documentStepStore(),
                AppDispatcherProvider(),
                RetakeStepsHandler(mainViewModel),
                mainViewModel
            )
        }).get(IdentificationResultsViewModel::class.java)
    }

    /** The liveness step's view model (licence, SDK start, session). */
    val selfieViewModel: LivenessViewModel by lazy {
        ViewModelProvider(this)[LivenessViewModel::class.java]
    }

    /**
     * Token, base URL and configs are read once on first access, so later credential changes are
     * not picked up by this instance. It shares flowEventBus with photoUploader.
     */
    val uploadManager: UploadManager by lazy {
        UploadManager(
            mainViewModel.sessionData().credentials().token(),
            mainViewModel.sessionData().credentials().baseUrl(),
            mainViewModel.sessionData().config(),
            mainViewModel.eventTracker(),
            mainViewModel.scopeProvider(),
            mainViewModel.sessionData().flowConfig(),
            mainViewModel.sessionData().documentConfig(),
            mainViewModel.sessionData().uiConfig(),
            uploadRepository,
            flowEventBus
        )
    }

    /**
     * Turns the view model's navigation events into the screens shown, and hands the result back
     * when the flow ends.
     */
    val resultNavigator: ResultNavigator by lazy {
        ResultNavigator(this, mainViewModel, sharedViewModel)
    }

    val dialogPresenter: DialogPresenter by lazy {
        DialogPresenter(this, mainViewModel)
    }

    val faceFlowNavigator: FaceFlowNavigator by lazy {
        FaceFlowNavigatorImpl(this, faceViewModel, mainViewModel)
    }

    /**
     * Shared by resultNavigator, sessionObserver and uploadObserver. It is scoped to this
     * activity's ViewModelStore, so all three observe the same state.
     */
    val sharedViewModel: SharedFlowViewModel by lazy {
        ViewModelProvider(this, LambdaViewModelFactory { SharedFlowViewModel() }).get(SharedFlowViewModel::class.java)
    }

    internal val faceResultHandler: FaceResultHandler by lazy {
        FaceResultHandler(mainViewModel, faceViewModel)
    }

    val identificationNavigator: IdentificationNavigator by lazy {
        IdentificationNavigator(
            this,
            mainViewModel,
            mainViewModel.sessionData().identificationData(),
            router,
            documentSelectionHandler
        )
    }

    /**
     * Hands the identification's result, or its error, back to the caller once the flow has one.
     */
    val stepResultHandler: GallazaResultObserver by lazy {
        GallazaResultObserver(mainViewModel, successCallback, failureCallback)
    }

    val screenStateObserver: ScreenStateObserver by lazy {
        ScreenStateObserverImpl(mainViewModel)
    }

    val loadingDialogController: LoadingDialogController by lazy {
        LoadingDialogControllerImpl(this, layoutInflater)
    }

    val networkStateHandler: NetworkStateHandler by lazy {
        NetworkStateHandlerImpl(this, mainViewModel)
    }

    /**
     * Creating this also creates closeDialogHandler and, through it, resultScreenHandler.
     */
    val closeFlowHandler: CloseFlowHandler by lazy {
        CloseFlowHandlerImpl(this, mainViewModel, dialogPresenter, closeDialogHandler, mainViewModel.scopeProvider())
    }

    val fragmentCleaner: FragmentCleaner by lazy {
        FragmentCleanerImpl(this, mainViewModel)
    }

    /**
     * Goes back to the start of the flow, closing the capture screens.
     */
    val stepFinisher: StepFinisher by lazy {
        BackPressNavigator(
            mainViewModel,
            supportFragmentManager,
            RestartAndNavigateUseCase(mainViewModel, supportFragmentManager, fragmentNavigator),
            ResetLoadingActionImpl(mainViewModel)
        )
    }

    val backPressHandler: BackPressHandler by lazy {
        BackPressHandlerImpl(this, navigationStack)
    }

    val fragmentTransactionHandler: FragmentTransactionHandler by lazy {
        FragmentTransactionHandlerImpl(mainViewModel, supportFragmentManager, stepFinisher, fragmentCleaner)
    }

    val documentResultObserver: DocumentResultObserver by lazy {
        DocumentResultObserverImpl(mainViewModel, documentViewModel)
    }

    val permissionChecker: PermissionChecker by lazy {
        PermissionCheckerImpl(this)
    }

    /**
     * Ends the flow with an error result, at once or after the error's delay.
     */
    val errorHandler: ErrorHandler by lazy {
        failureCallback
    }

    val navigationStack: NavigationStack by lazy {
        NavigationStackImpl(mainViewModel)
    }

    /**
     * One instance is reused by dialogNavigator, uploadFlowHandler and documentFlowNavigator.
     */
    val fragmentNavigator: FragmentNavigator by lazy {
        FragmentNavigator()
    }

    /**
     * Puts the integrator's language in force for the SDK's texts.
     */
    val localeApplier: SettingsLocaleApplier by lazy {
        LocaleApplierImpl(this)
    }

    /**
     * Puts the settings' language in force again when the privacy policy screen opens, so it and
     * the screens after it follow the language the partner's data set.
     */
    val overlayBuilder: SettingsLocaleApplier
        get() = localeApplier

    private val dialogNavigator: DialogNavigator by lazy {
        DialogNavigatorImpl(fragmentNavigator, router, supportFragmentManager)
    }

    val zoomErrorHandler: ZoomErrorHandler by lazy {
        ZoomErrorHandlerImpl(this, mainViewModel)
    }

    val configurationChangeHandler: ConfigurationListener by lazy {
        LocaleConfigurationApplier(this, mainViewModel)
    }

    val uploadErrorHandler: UploadErrorHandler by lazy {
        UploadErrorHandlerImpl(this, mainViewModel, dialogPresenter)
    }

    /**
     * A restart requested by the document analysis takes the user back to the start of the flow.
     */
    val restartHandler: RestartHandler by lazy {
        RestartObserver(this, mainViewModel, BackActionHandler(mainViewModel))
    }

    val retryHandler: RetryHandler by lazy {
        RetryHandlerImpl(mainViewModel)
    }

    /**
     * Shared by the liveness, loading and error dialog handlers. It reads layoutInflater, which
     * requires an attached activity.
     */
    val dialogFactory: DialogFactory by lazy {
        DialogFactoryImpl(this, layoutInflater)
    }

    private val resultScreenHandler: ResultScreenHandler by lazy {
        ResultScreenHandlerImpl(this, mainViewModel, dialogPresenter)
    }

    private val screenResetHandler: ScreenResetHandler by lazy {
        ScreenResetHandlerImpl(this, mainViewModel, resultNavigator)
    }

    private val livenessDialogHandler: LivenessDialogHandler by lazy {
        LivenessDialogHandlerImpl(this, mainViewModel, dialogFactory)
    }

    val sessionObserver: SessionObserver by lazy {
        SessionObserverImpl(this, mainViewModel, sharedViewModel)
    }

    val uploadObserver: UploadObserver by lazy {
        UploadObserverImpl(this, mainViewModel, uploadManager, sharedViewModel)
    }

    /**
     * Asks whether to leave the identification; leaving cancels it and hands the result back.
     */
    val closeDialogHandler: CloseDialogPresenter by lazy {
        CloseDialogHandlerImpl(this, resultScreenHandler, dialogPresenter)
    }

    /**
     * Shows the non-cancelable loading dialog while the identification is being closed.
     */
    val loadingDialogHandler: ActivityLifecycleHandler by lazy {
        activityLifecycleHandler
    }

    val scanStateHolder: ScanStateHolder by lazy {
        ScanStateHolderImpl(mainViewModel)
    }

    val statusChecker: StatusChecker by lazy {
        StatusCheckerImpl(mainViewModel)
    }

    val activityResultHandler: ActivityResultHandler by lazy {
        ActivityResultHandler(mainViewModel)
    }

    val errorDialogHandler: ErrorDialogHandler by lazy {
        ErrorDialogHandlerImpl(this, mainViewModel, dialogFactory)
    }

    val successCallback: ScreenController by lazy {
        SuccessCallbackDispatcher(mainViewModel)
    }

    val failureCallback: ErrorHandler by lazy {
        ErrorEventHandler(mainViewModel)
    }

    val documentSelectionHandler: DocumentSelectionHandler by lazy {
        DocumentSelectionHandlerImpl(mainViewModel)
    }

    val activityLifecycleHandler: ActivityLifecycleHandler by lazy {
        GallazaLoadingDialog(mainViewModel)
    }

    /**
     * Shows the splash screen, which loads the partner's data, when the flow starts.
     */
    val splashHandler: SplashHandler by lazy {
        SplashHandlerImpl(this, mainViewModel)
    }

    val keyboardHandler: KeyboardHandler by lazy {
        KeyboardHandlerImpl(this, mainViewModel)
    }

    val orientationHandler: OrientationHandler by lazy {
        OrientationHandlerImpl(this)
    }

    val photoUploader: PhotoUploader by lazy {
        PhotoUploader(
            this,
            mainViewModel.eventTracker(),
            mainViewModel.sessionData().config(),
            flowEventBus,
            mainViewModel.sessionData().uiConfig(),
            uploadService
        )
    }

    /**
     * The token is captured at first access, as it is in uploadService, videoUploadService and
     * statusRepository.
     */
    private val uploadRepository: UploadRepository by lazy {
        UploadRepositoryImpl(mainViewModel.sessionData().credentials().token(), mainViewModel.scopeProvider())
    }

    private val uploadService: UploadService by lazy {
        UploadServiceImpl(mainViewModel.sessionData().credentials().token())
    }

    val videoUploadService: VideoUploadService by lazy {
        VideoUploadServiceImpl(mainViewModel.sessionData().credentials().token())
    }

    val uploadFileProvider: UploadFileProvider by lazy {
        UploadFileProvider(this)
    }

    val uploadFlowHandler: UploadFlowHandler by lazy {
        UploadFlowHandlerImpl(
            this,
            mainViewModel,
            supportFragmentManager,
            fragmentNavigator,
            uploadManager,
            documentFlowNavigator
        )
    }

    private val documentFlowNavigator: DocumentFlowNavigator by lazy {
        DocumentFlowNavigatorImpl(mainViewModel, supportFragmentManager, navigationStack, fragmentNavigator)
    }

    val statusRepository: StatusRepository by lazy {
        StatusRepositoryImpl(mainViewModel.sessionData().credentials().token(), mainViewModel.statusDataSource())
    }

    /**
     * This is initialized in declaration order during construction, after the lazy delegates are
     * set up. That is valid only because uploadManager and photoUploader read it lazily, after
     * construction has finished.
     */
    private val flowEventBus = FlowEventBus()

    /**
     * Starts the liveness ID check and goes on after its result dialog.
     */
    val zoomIdCheckUseCaseProvider: ZoomIdCheckUseCaseProvider by lazy {
        ZoomIdCheckUseCaseProvider(LivenessIdCheckStarterImpl(this, mainViewModel))
    }

    val zoomResultHandler: ZoomResultHandler by lazy {
        ZoomResultHandlerImpl(this, ZoomResultDialogPresenter(this, mainViewModel, zoomIdCheckUseCaseProvider), zoomIdCheckUseCaseProvider)
    }

    /**
     * Leads the back press of the flow's screens: the restart dialog on capture and result
     * screens, the close dialog on the first screens, else the screen before.
     */
    val navigationDispatcher: NavigationDispatcher by lazy {
        NavigationDispatcher(
            mainViewModel,
            supportFragmentManager,
            restartDialog,
            closeDialogHandler
        )
    }

    /**
     * Asks whether to start the identification over; restarting goes back to its first screen.
     */
    val restartDialog: RestartDialogPresenter by lazy {
        RestartDialogImpl(this, RestartAndNavigateUseCase(mainViewModel, supportFragmentManager, fragmentNavigator))
    }

    /**
     * The back navigation the screens call: back through the flow, the camera session's own back
     * action, or leaving the identification.
     */
    open val navigator: ScreenBackNavigator by lazy {
        ScreenBackNavigator(this, mainViewModel, navigationDispatcher, BackActionHandler(mainViewModel), closeDialogHandler)
    }

    /**
     * Restores the session from the view model's saved state, or starts a new one from the
     * controller's settings.
     */
    val analyzerHolder: SavedStateRestorer by lazy {
        SessionStateRestorer(mainViewModel, cameraPreviewHolder, localeApplier, ResultDeliveryUseCase(this, mainViewModel))
    }

    /**
     * Receives the results of the activities the flow opens: picked files and the camera.
     */
    val cameraPreviewHolder: SdkResultHandler by lazy {
        UploadResultController(this, mainViewModel, zoomIdCheckUseCaseProvider, zoomResultHandler, mainViewModel.internalLoggingHandlerUseCase)
    }

    /**
     * Opens the results screen over a waiting integrator's screen when the results handler is set.
     */
    fun fragmentCheckHandler(): FragmentCheckHandler = AuthenticationFragmentGuard(this)

    /**
     * Saves the flow's state with the activity's.
     */
    fun stateSaver(): StateSaver = SaveStateAction(mainViewModel)

    /**
     * Sets the screens up again when the system recreated the activity.
     */
    fun stateRestorer(): ResultBundleListener = StateRestoreListener(fragmentCleaner)

    /**
     * Puts the selected language in force again when the configuration changes.
     */
    fun configurationHandler(): ConfigurationListener = configurationChangeHandler

    /**
     * Opens the flow on the splash screen.
     */
    fun sessionStarter(): SplashHandler = splashHandler

    /**
     * Follows the app going to the background and back.
     */
    fun sessionTimer(): LifecycleStep = ProcessLifecycleRegistrar(mainViewModel)

    /**
     * Takes the leftover capture screens away when the app was in the background too long.
     */
    fun backgroundObserver(): CloseListener = ResumeCameraPreviewObserver(
        this,
        mainViewModel,
        supportFragmentManager,
        ResetLoadingActionImpl(mainViewModel),
        null,
        stepFinisher
    )

    /**
     * Hides the keyboard of a screen the flow leaves.
     */
    fun keyboardHider(): KeyboardHandler = keyboardHandler

    /**
     * Keeps the flow's screens in portrait.
     */
    fun orientationWatcher(): OrientationHandler = orientationHandler

    /**
     * Fails the flow when the connection is lost.
     */
    fun networkMonitor(): NetworkStateHandler = networkStateHandler

    /**
     * Checks the camera permission the capture steps need.
     */
    fun permissionRequester(): PermissionChecker = permissionChecker

    /**
     * Gives the status bar the toolbar's colour, with dark icons over it.
     */
    fun themeApplier(): FlowStep = object : FlowStep {
        override fun execute() {
            window.statusBarColor = ContextCompat.getColor(this@BaseSdkActivity, ColorRes.toolbar)
            WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars = true
        }
    }

    /**
     * Logs the flow's start through the internal logging handler.
     */
    fun analyticsTracker(): FlowStep = object : FlowStep {
        override fun execute() = mainViewModel.eventTracker().logEvent(GallazaLoggingTypeEnum.CAMERASESSION.tag, "onCreate")
    }

    /**
     * The camera screen's back action, once the screen is left.
     */
    fun stateObserverHolder(): ScreenStateObserver = screenStateObserver

    /**
     * Takes the steps the results ask for again.
     */
    fun retakeHandler(): RetryHandler = retryHandler

    /**
     * Ends the flow with the error of a liveness step that could not be set up.
     */
    fun errorReporter(): ErrorStep = object : ErrorStep {
        override fun execute() {
            mainViewModel.errorStateHolder.errorStore.storeError(GallazaErrorMessages.livenessNotIntegrated())
        }
    }

    /**
     * Starts the garreTec capture with the template file the flow downloaded.
     */
    fun garreTecFileLoader(): GarreTecFileLoader = GarreTecFileLoader { activity, path -> documentViewModel.startSmartIdCapture(activity, path) }

    /**
     * Hands the identification's result, or its error, back to the caller.
     */
    val feedbackHandler: LifecycleBinder
        get() = stepResultHandler

    /**
     * The loading dialog shown while the identification is being closed.
     */
    val imageProcessor: ActivityLifecycleHandler
        get() = activityLifecycleHandler

    /**
     * The liveness ID check's loading dialog.
     */
    fun livenessHolder(): LoadingDialogController = loadingDialogController

    /**
     * Ends the flow with an error result, at once or after the error's delay.
     */
    fun faceScanHolder(): ErrorHandler = failureCallback

    /**
     * Ends the flow with its result once the identification is done.
     */
    val fragmentRouter: ScreenController
        get() = successCallback

    /**
     * Asks whether to start the identification over.
     */
    fun dialogTracker(): RestartDialogPresenter = restartDialog

    /**
     * Goes on to the results screen over the integrator's waiting screen.
     */
    fun getScanNavigator(): FlowStep = object : FlowStep {
        override fun execute() {
            mainViewModel.setAuthenticationFragmentOpen(true)
        }
    }

    /**
     * Hides the flow's progress.
     */
    fun progressHandler(): FlowStep = object : FlowStep {
        override fun execute() = mainViewModel.setLoadingVisible(false)
    }

    /**
     * Counts the time the liveness step's internet check takes.
     */
    fun internetConnectionChecker(): ConnectionChecker = ConnectionChecker(this, mainViewModel)

    /**
     * The same internet check, under the name its timeout and the MRZ dialog's back use.
     */
    val mediaRecorder: ConnectionChecker
        get() = internetConnectionChecker()

    fun setPausedState(paused: Boolean) {
        isPaused = paused
    }

    fun isPausedState(): Boolean = isPaused

    // Resets the screen handlers only while the shared view model still holds a pending result.
    fun resetPipelines() {
        if (sharedViewModel.pendingResult() != null) {
            screenResetHandler.reset()
            uploadObserver.reset()
            livenessDialogHandler.reset()
        }
    }

    /**
     * Returns the current value, or null when no config has been set.
     */
    internal fun sessionConfigOrNull(): LivenessScreen? {
        return if (sessionConfig != null) sessionConfig!! else null
    }

    /**
     * The base class is torn down first, and the lifecycle handler runs afterwards.
     */
    override fun onDestroy() {
        super.onDestroy()
        activityLifecycleHandler.onDestroy()
    }

    /**
     * Timers are stopped before they are cleared, so nothing is still running when the collection
     * is emptied.
     */
    override fun onPause() {
        super.onPause()
        mainViewModel.processingTimers().stop()
        mainViewModel.processingTimers().clear()
    }

    /**
     * Hands this activity to the view model's lifecycle registrar. Because the view model outlives
     * a recreated activity, each new instance must call this itself.
     */
    fun registerLifecycleObserver() {
        mainViewModel.lifecycleRegistrar().register(this)
    }

    /**
     * The camera screens' message when the camera fails.
     */
    val captureHelper: CaptureHelper by lazy { CaptureHelper(this) }
    /**
     * The face matching request of the face authentication's photo result.
     */
    val faceMatchAuthenticationApi: FaceMatchingUseCase by lazy {
        FaceMatchingUseCaseImpl(
            ApiProvider.createApiService(mainViewModel.gallazaSettings),
            mainViewModel.storeUserDetailsDetails
        )
    }
}
