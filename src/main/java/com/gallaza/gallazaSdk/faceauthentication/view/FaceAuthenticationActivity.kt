/*
 * Runs the face authentication screen flow for either active liveness or face matching, and hands
 * the outcome back to the caller. On creation it starts verification through the main view model,
 * creates one liveness flow controller and subscribes fragment screens to view-model events. The
 * lazily built FaceAuthViewModel (livenessConfig) shares the main view model's session handler and
 * info store, and result delivery reads its callback status store. The initial loading resource
 * decides between a splash screen, onboarding and the face-match camera, based on the stored
 * method and the skip-onboarding setting. A retry dialog re-fires either the active liveness retry
 * event or the face match event.
 */
package com.gallaza.gallazaSdk.faceauthentication.view

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import app.ids.LayoutRes
import app.ids.ResourceIdTable
import app.ids.ResourceIds
import app.ids.ThemeResourceIds
import app.lifecycle.ConsumableEvent
import app.lifecycle.EventObserver
import app.flow.LivenessResultObserver
import app.liveness.FaceAuthErrorHandler
import app.liveness.ZoomLicenseSourceImpl
import app.liveness2.LivenessSessionTokenUseCase
import app.network.ApiProvider
import app.flow.BackActionHandler
import app.flow.FlowStep
import app.flow.ScreenBackNavigator
import face.auth.CancelFaceAuthenticationUseCaseImpl
import face.auth.CloseAppDialogController
import face.auth.DeviceInfoApiImpl
import face.auth.FaceAuthenticationResultDelivery
import face.auth.LivenessFlowController
import face.authentication.FaceAuthenticationResultHolder
import faceauth.viewmodel.FaceAuthViewModel
import gallaza.zoom.liveness.LivenessViewModel
import io.reactivex.rxjava3.disposables.CompositeDisposable
import liveness.FaceTecLivenessUseCaseProvider
import app.callbacks.ResultCallback
import com.gallaza.gallazaSdk.identificationresults.data.models.InternalGallazaIdentificationResult
import upload.AppDispatcherProvider
import app.navigation.FaceAuthFragmentNavigator
import settings.InternalIdenfySettings as InternalSettings
import app.ui.setOnSingleClickListener
import app.ui2.TitleTextBuilder
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaController
import com.gallaza.gallazaSdk.api.initialization.GallazaSettingsV2
import com.gallaza.gallazaSdk.core.presentation.view.BaseSdkActivity
import com.gallaza.gallazaSdk.faceauthentication.domain.models.FaceAuthenticationMethod
import com.gallaza.gallazaSdk.idenfycore.networking.Resource
import gallaza.gallazaApp.Networking.Status

/**
 * Face authentication activity.
 * contains logic for both Active liveliness and Face matching modes.
 */
internal class FaceAuthenticationActivity : BaseSdkActivity() {

    //region Properties
    private val dialogHelper = FaceAuthFragmentNavigator()
    /**
     * Kept so showRetryDialog can refuse to stack a second dialog and onDestroy can dismiss the
     * one still open.
     */
    private var retryDialog: AlertDialog? = null

    /**
     * The face authentication's view model. Its session handler is the one the liveness flow
     * controller launches sessions with, its info store the main view model's.
     */
    val livenessConfig: FaceAuthViewModel by lazy {
        // ViewModelProvider runs this initializer only when the activity's store has no
        // FaceAuthViewModel yet; otherwise it returns the stored one. mainViewModel must therefore
        // be usable on first access.
        ViewModelProvider(this, viewModelFactory {
            initializer {
                val settings = mainViewModel.gallazaSettings
                // Built once so the view model and DeviceInfoApiImpl share the same API service
                // instance.
                val apiService = ApiProvider.createApiService(settings)
                FaceAuthViewModel(
                    apiService,
                    ApiProvider.createEnrollmentApi(settings),
                    AppDispatcherProvider(),
                    settings,
                    mainViewModel.gallazaInternalLoggingHandler,
                    mainViewModel.diProvider.sessionHandler,
                    mainViewModel.faceAuthenticationInfoStore,
                    FaceAuthenticationResultHolder(),
                    DeviceInfoApiImpl(apiService, mainViewModel.gallazaInternalLoggingHandler),
                    CompositeDisposable()
                )
            }
        })[FaceAuthViewModel::class.java]
    }

    /**
     * Hands the stored result back to the caller; exiting cancels the session first.
     */
    val faceAuthenticationResultDelivery: FaceAuthenticationResultDelivery by lazy {
        // First access also forces livenessConfig to be created, because both the status store and
        // the API service come from it.
        FaceAuthenticationResultDelivery(
            this,
            mainViewModel.gallazaSettings,
            AppDispatcherProvider(),
            CompositeDisposable(),
            livenessConfig.storeFaceAuthenticationCallbackStatusImpl,
            CancelFaceAuthenticationUseCaseImpl(livenessConfig.apiService)
        )
    }

    /**
     * The flow hands its result back through the face authentication's result, with its own
     * result code.
     */
    private val documentTracker = object : ResultCallback {
        // The incoming result is ignored; delivery works from the state stored in the face
        // authentication view model.
        override fun onResult(result: InternalGallazaIdentificationResult) {
            faceAuthenticationResultDelivery.deliverResult()
        }
    }

    /** Back from the face authentication's screens asks whether to leave it (leaving cancels it). */
    override val navigator: ScreenBackNavigator by lazy {
        // Each back-triggered step builds a fresh CloseAppDialogController, separate from the
        // instance passed as the last argument.
        ScreenBackNavigator(this, mainViewModel, object : FlowStep {
            override fun execute() = CloseAppDialogController(this@FaceAuthenticationActivity).show()
        }, BackActionHandler(mainViewModel), CloseAppDialogController(this))
    }

    /** A part of the flow the activity sets going with its screens. */
    private class SessionState(private val onStart: () -> Unit) {
        /**
         * Only invokes the lambda, so the properties it reads are resolved at start() in onCreate
         * rather than when the field is initialised.
         */
        fun start() = onStart()
    }

    // The capture screens left after a long time in the background, the liveness SDK's start and
    // errors, and the app's foreground state the first one follows.
    private val captureSessionState = SessionState { backgroundObserver().execute() }
    private val livenessSessionState = SessionState {
        observeLivenessStart()
        FaceAuthErrorHandler(this, mainViewModel, livenessConfig, selfieViewModel).observeFaceAuthErrors()
    }
    private val uploadSessionState = SessionState { sessionTimer().execute() }
    //endregion

    //region View lifecycle handling
    override fun onCreate(savedInstanceState: Bundle?) {
        // router is assigned and the layout set before any step below that may navigate or inflate
        // views.
        super.onCreate(savedInstanceState)
        router = fragmentNavigator
        setContentView(LayoutRes.faceAuthentication)
        startScanning()
        // Runs before the observers are registered, so the controller exists before any SUCCESS
        // handling; the null guard inside keeps the later call from replacing it.
        setupFlowController()
        observeViewModel()
        observeRetryRequest()
        captureSessionState.start()
        livenessSessionState.start()
        uploadSessionState.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismissing here keeps the dialog's window from outliving the activity.
        retryDialog?.dismiss()
    }
    //endregion

    private fun startScanning() = with(mainViewModel) {
        // Settings come from the GallazaController singleton, not from
        // mainViewModel.gallazaSettings.
        val settings: GallazaSettingsV2 = GallazaController.getInstance().settings
        // documentTracker is the callback, so a finished flow ends in
        // faceAuthenticationResultDelivery.deliverResult().
        startVerification(settings, InternalSettings(), false, documentTracker)
    }

    /**
     * Starts the liveness SDK (licence and initialisation) once the token info has loaded, with the
     * session handler the flow controller launches sessions with.
     */
    private fun observeLivenessStart() {
        LivenessResultObserver(
            this,
            mainViewModel,
            FaceTecLivenessUseCaseProvider(
                this,
                selfieViewModel,
                mainViewModel.gallazaSettings,
                ZoomLicenseSourceImpl(
                    mainViewModel.disposables,
                    mainViewModel.apiService,
                    AppDispatcherProvider(),
                    mainViewModel.handleErrorUseCase,
                    mainViewModel.gallazaInternalLoggingHandler
                ),
                mainViewModel.diProvider.sessionHandler,
                LivenessSessionTokenUseCase(mainViewModel.apiService, mainViewModel.gallazaInternalLoggingHandler),
                mainViewModel.gallazaInternalLoggingHandler
            )
        ).execute()
    }

    private fun observeViewModel() {
        // A null value is accepted here and dropped inside handleFaceAuthResource.
        mainViewModel.initialLoadingResource.observe(this) { initialLoading ->
            handleFaceAuthResource(initialLoading)
        }

        livenessConfig.showOnBoardingEvent.observe(this, EventObserver {
            if (it) dialogHelper.showFaceAuthentication(supportFragmentManager)
        })

        livenessConfig.redirectEvent.observe(this, EventObserver {
            if (it) dialogHelper.showResults(supportFragmentManager)
        })

        livenessConfig.errorEvent.observe(this, EventObserver { error ->
            livenessConfig.handleError(this, error)
        })

        // The event's content is ignored; any emission opens language selection.
        livenessConfig.livenessEvent.observe(this, EventObserver {
            dialogHelper.showLanguageSelection(supportFragmentManager)
        })

        // Also fired by the retry dialog and by face matching with onboarding skipped, so each
        // path ends on the face camera.
        livenessConfig.faceMatchEvent.observe(this, EventObserver {
            dialogHelper.showFaceCamera(supportFragmentManager)
        })

        // true shows the camera permission screen, false removes it.
        mainViewModel.identificationFlowState.observe(this, EventObserver {
            if (it) dialogHelper.showCameraPermission(supportFragmentManager) else dialogHelper.hideCameraPermission(supportFragmentManager)
        })

        // The flow counts as paused only while the face photo result is shown over the camera.
        livenessConfig.retryEvent.observe(this, EventObserver {
            if (it) {
                dialogHelper.showFacePhotoResult(supportFragmentManager)
                setPausedState(true)
            } else {
                dialogHelper.hideFacePhotoResult(supportFragmentManager)
                setPausedState(false)
            }
        })
    }

    private fun observeRetryRequest() {
        // A true value opens the retry dialog; false does nothing.
        livenessConfig.skipOnBoardingEvent.observe(this, EventObserver {
            if (it) showRetryDialog()
        })
    }

    private fun showRetryDialog() {
        // Guards against repeated events opening stacked dialogs.
        if (retryDialog?.isShowing == true) {
            return
        }

        val dialog = AlertDialog.Builder(this, ThemeResourceIds.retryDialogTheme)
        // Inflated with no parent because the dialog takes the view through setView.
        val v: View = layoutInflater.inflate(LayoutRes.faceAuthenticationRetry, null)

        val titleTextView: TextView = v.findViewById(ResourceIdTable.faceAuthenticationRetryTitle)
        val descriptionTextView: TextView = v.findViewById(ResourceIdTable.faceAuthenticationRetryDescription)
        val okBtn: AppCompatImageView = v.findViewById(ResourceIdTable.faceAuthenticationRetryButton)

        titleTextView.text = TitleTextBuilder.buildTitleText(this, mainViewModel)
        descriptionTextView.text = getString(ResourceIds.faceAuthRetryDescription)

        // The handler dismisses the dialog and then re-fires one event. ACTIVE_LIVENESS gets
        // activeLivenessRetryEvent. Every other method, including FACE_MATCHING and null, gets
        // faceMatchEvent, which the observer above turns into the face camera.
        okBtn.setOnSingleClickListener {
            retryDialog?.dismiss()
            if (livenessConfig.faceAuthenticationInfoStore.method == FaceAuthenticationMethod.ACTIVE_LIVENESS) {
                livenessConfig.activeLivenessRetryEvent.value =
                    ConsumableEvent(true)
            } else {
                livenessConfig.faceMatchEvent.value =
                    ConsumableEvent(true)
            }
        }

        dialog.setView(v)
        retryDialog = dialog.create()
        // Not cancelable, so the button is the only way to close it and one of the two events
        // always fires.
        retryDialog?.setCancelable(false)
        retryDialog?.show()
    }

    private fun handleFaceAuthResource(resource: Resource<*>?) {
        // A null resource is ignored.
        resource ?: return

        when (resource.status) {
            Status.SUCCESS -> {
                // Safe to reach on every SUCCESS because setupFlowController only creates the
                // controller once.
                setupFlowController()
                // Examples: ACTIVE_LIVENESS with skip true posts nothing, and FACE_MATCHING with
                // skip true posts faceMatchEvent. Either method with skip false shows onboarding,
                // and null shows onboarding whatever the setting is.
                when (livenessConfig.faceAuthenticationInfoStore.method) {
                    FaceAuthenticationMethod.ACTIVE_LIVENESS -> {
                        if (mainViewModel.gallazaSettings.faceAuthenticationInitialization.gallazaFaceAuthUISettings.skipOnBoardingView) {
                            // Leaves the whole method, so with active liveness and onboarding
                            // skipped no screen is requested here.
                            return
                        } else livenessConfig.showOnBoardingEvent.value =
                            ConsumableEvent(true)
                    }
                    FaceAuthenticationMethod.FACE_MATCHING -> {
                        if (mainViewModel.gallazaSettings.faceAuthenticationInitialization.gallazaFaceAuthUISettings.skipOnBoardingView) {
                            livenessConfig.faceMatchEvent.value =
                                ConsumableEvent(true)
                        } else livenessConfig.showOnBoardingEvent.value =
                            ConsumableEvent(true)
                    }
                    null -> livenessConfig.showOnBoardingEvent.value =
                        ConsumableEvent(true)
                    else -> {}
                }
            }
            Status.LOADING -> {
                // LOADING shows the splash screen, and any other status is ignored in this method.
                dialogHelper.showSplashScreen(supportFragmentManager)
            }
            else -> {}
        }
    }

    private fun setupFlowController() {
        // Called from onCreate and from every SUCCESS resource; the check keeps a single
        // controller in sessionConfig.
        if (sessionConfig == null) {
            sessionConfig =
                LivenessFlowController(
                    this,
                    selfieViewModel,
                    mainViewModel,
                    livenessConfig,
                    mainViewModel.diProvider.sessionHandler,
                    layoutInflater = layoutInflater
                )
        }
    }
}
