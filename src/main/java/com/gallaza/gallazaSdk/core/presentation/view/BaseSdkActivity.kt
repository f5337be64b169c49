package com.gallaza.gallazaSdk.core.presentation.view

import app.session.SplashHandler
import app.session.SplashHandlerImpl
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import upload.MainViewModelFactory
import app.session2.ZoomErrorHandler
import app.session2.ZoomErrorHandlerImpl
import app.session2.ZoomResultDialog
import app.session2.ZoomResultDialogImpl
import app.gallaza.flow.GallazaMainViewModel
import fg.FlowEventBus
import app.flow.ActivityLifecycleHandler
import app.flow.ActivityLifecycleHandlerImpl
import app.flow.ActivityResultHandler
import app.flow.ActivityResultHandlerImpl
import app.flow.BackPressHandler
import app.flow.BackPressHandlerImpl
import app.flow.CloseFlowHandler
import app.flow.CloseFlowHandlerImpl
import app.flow.ConfigurationChangeHandler
import app.flow.ConfigurationChangeHandlerImpl
import app.flow.DialogNavigator
import app.flow.DialogNavigatorImpl
import app.flow.DocumentFlowNavigator
import app.flow.DocumentFlowNavigatorImpl
import app.flow.DocumentSelectionHandler
import app.flow.DocumentSelectionHandlerImpl
import app.flow.ErrorHandler
import app.flow.ErrorHandlerImpl
import app.flow.FaceFlowNavigator
import app.flow.FaceFlowNavigatorImpl
import app.flow.FaceResultHandler
import app.flow.FailureCallback
import app.flow.FailureCallbackImpl
import app.flow.FragmentCleaner
import app.flow.FragmentCleanerImpl
import navigation2.FragmentNavigator
import app.flow.FragmentNavigatorImpl
import app.flow.FragmentTransactionHandler
import app.flow.FragmentTransactionHandlerImpl
import app.flow.IdentificationNavigator
import app.flow.KeyboardHandler
import app.flow.KeyboardHandlerImpl
import app.flow.LocaleApplier
import app.flow.LocaleApplierImpl
import app.flow.NavigationStack
import app.flow.NavigationStackImpl
import app.flow.NetworkStateHandler
import app.flow.NetworkStateHandlerImpl
import app.flow.OrientationHandler
import app.flow.OrientationHandlerImpl
import app.flow.PermissionChecker
import app.flow.PermissionCheckerImpl
import app.session2.RestartHandler
import app.flow.RestartHandlerImpl
import app.flow.ResultScreenHandler
import app.flow.ResultScreenHandlerImpl
import app.flow.RetryHandler
import app.flow.RetryHandlerImpl
import app.flow.ScanStateHolder
import app.flow.ScanStateHolderImpl
import app.flow.ScreenResetHandler
import app.flow.ScreenResetHandlerImpl
import app.flow.ScreenStateObserver
import app.flow.ScreenStateObserverImpl
import app.flow.StatusChecker
import app.flow.StatusCheckerImpl
import app.flow.StepFinisher
import app.flow.StepFinisherImpl
import app.flow.StepResultHandler
import app.flow.StepResultHandlerImpl
import app.flow.SuccessCallback
import app.flow.SuccessCallbackImpl
import app.flow.UploadFlowHandler
import app.flow.UploadFlowHandlerImpl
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
import od.FaceImageMapper
import app.liveness2.LoadingDialogController
import app.liveness2.CloseDialogHandler
import app.liveness2.CloseDialogHandlerImpl
import app.liveness2.DialogFactory
import app.liveness2.DialogFactoryImpl
import app.liveness2.ErrorDialogHandler
import app.liveness2.ErrorDialogHandlerImpl
import app.liveness2.LivenessDialogHandler
import app.liveness2.LivenessDialogHandlerImpl
import app.liveness2.LoadingDialogHandler
import app.liveness2.LoadingDialogHandlerImpl
import app.upload.DocumentMapper
import app.upload.ImageMapper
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
import gallaza.zoom.liveness.SharedFlowViewModel
import faceauth.viewmodel.UploadManager
import cropping.DocumentViewModel
import identification.viewmodel.FaceViewModel
import navigation2.Router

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
    var sessionConfig: LivenessScreen? = null

    /**
     * ViewModelProvider keeps this instance across configuration changes. The factory, and the
     * activity reference handed to it, is used only when the store has no GallazaMainViewModel yet.
     */
    val mainViewModel: GallazaMainViewModel by lazy {
        ViewModelProvider(this, MainViewModelFactory(application, this)).get(GallazaMainViewModel::class.java)
    }

    /**
     * The factory lambda runs only when the store has no DocumentViewModel. Session data is
     * therefore read once at first creation and is not re-read for a recreated activity.
     */
    val documentViewModel: DocumentViewModel by lazy {
        ViewModelProvider(this, LambdaViewModelFactory {
            DocumentViewModel(
                mainViewModel.sessionData().documentTypes(),
                DocumentMapper(),
                mainViewModel,
                mainViewModel.sessionData().identificationData(),
                mainViewModel.sessionData().config(),
                ImageMapper()
            )
        }).get(DocumentViewModel::class.java)
    }

    /**
     * Forces scanStateHolder, so both of them hold the same ScanStateHolder instance.
     */
    val faceViewModel: FaceViewModel by lazy {
        ViewModelProvider(this, LambdaViewModelFactory {
            FaceViewModel(
                mainViewModel.faceRepository(),
                mainViewModel.imageStore(),
                mainViewModel.livenessRepository(),
                FaceImageMapper(),
                mainViewModel.faceAuthRepository(),
                mainViewModel.zoomRepository(),
                mainViewModel.selfieRepository(),
                mainViewModel.sessionData().config(),
                scanStateHolder,
                mainViewModel
            )
        }).get(FaceViewModel::class.java)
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

    val faceResultHandler: FaceResultHandler by lazy {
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

    val stepResultHandler: StepResultHandler by lazy {
        StepResultHandlerImpl(mainViewModel, failureCallback, successCallback)
    }

    val screenStateObserver: ScreenStateObserver by lazy {
        ScreenStateObserverImpl(mainViewModel)
    }

    val loadingDialogController: LoadingDialogController by lazy {
        LoadingDialogController(this, mainViewModel)
    }

    val networkStateHandler: NetworkStateHandler by lazy {
        NetworkStateHandlerImpl(mainViewModel)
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

    val stepFinisher: StepFinisher by lazy {
        StepFinisherImpl(this, navigationStack)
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

    val errorHandler: ErrorHandler by lazy {
        ErrorHandlerImpl(mainViewModel, closeFlowHandler, permissionChecker, loadingDialogController)
    }

    val navigationStack: NavigationStack by lazy {
        NavigationStackImpl(mainViewModel)
    }

    /**
     * One instance is reused by dialogNavigator, uploadFlowHandler and documentFlowNavigator.
     */
    private val fragmentNavigator: FragmentNavigator by lazy {
        FragmentNavigatorImpl(mainViewModel)
    }

    val localeApplier: LocaleApplier by lazy {
        LocaleApplierImpl(mainViewModel)
    }

    private val dialogNavigator: DialogNavigator by lazy {
        DialogNavigatorImpl(fragmentNavigator, router, supportFragmentManager)
    }

    val zoomResultDialog: ZoomResultDialog by lazy {
        ZoomResultDialogImpl(this, mainViewModel, navigationStack)
    }

    val zoomErrorHandler: ZoomErrorHandler by lazy {
        ZoomErrorHandlerImpl(this, mainViewModel)
    }

    val configurationChangeHandler: ConfigurationChangeHandler by lazy {
        ConfigurationChangeHandlerImpl(mainViewModel, localeApplier)
    }

    val uploadErrorHandler: UploadErrorHandler by lazy {
        UploadErrorHandlerImpl(this, mainViewModel, dialogPresenter)
    }

    val restartHandler: RestartHandler by lazy {
        RestartHandlerImpl(dialogNavigator)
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

    private val closeDialogHandler: CloseDialogHandler by lazy {
        CloseDialogHandlerImpl(this, resultScreenHandler, dialogPresenter)
    }

    val loadingDialogHandler: LoadingDialogHandler by lazy {
        LoadingDialogHandlerImpl(mainViewModel, dialogFactory)
    }

    val scanStateHolder: ScanStateHolder by lazy {
        ScanStateHolderImpl(mainViewModel)
    }

    val statusChecker: StatusChecker by lazy {
        StatusCheckerImpl(mainViewModel)
    }

    val activityResultHandler: ActivityResultHandler by lazy {
        ActivityResultHandlerImpl(this, mainViewModel)
    }

    val errorDialogHandler: ErrorDialogHandler by lazy {
        ErrorDialogHandlerImpl(this, mainViewModel, dialogFactory)
    }

    val successCallback: SuccessCallback by lazy {
        SuccessCallbackImpl(mainViewModel)
    }

    val failureCallback: FailureCallback by lazy {
        FailureCallbackImpl(mainViewModel)
    }

    val documentSelectionHandler: DocumentSelectionHandler by lazy {
        DocumentSelectionHandlerImpl(mainViewModel)
    }

    val activityLifecycleHandler: ActivityLifecycleHandler by lazy {
        ActivityLifecycleHandlerImpl(this, mainViewModel)
    }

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
    fun sessionConfigOrNull(): LivenessScreen? {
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
}
