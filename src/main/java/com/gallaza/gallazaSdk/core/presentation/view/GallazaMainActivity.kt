/*
 * Hosts the identification flow on Android: onCreate sets the theme and toolbar, then starts a
 * fixed sequence of helpers, observers and presenters that read and write shared state in
 * mainViewModel, selfieViewModel and the other holders, and routes every back action through
 * navigationDispatcher. onStart and onStop open and close the view model's session and page
 * tracking, and onDestroy tears the holders down, dismisses the dialogs, resets the SessionState
 * singleton and stops NFC reader mode. Tags read over NFC, liveness results, camera activity
 * results and the two dialogs all report back into mainViewModel, which drives navigation and the
 * final result callbacks.
 */
package com.gallaza.gallazaSdk.core.presentation.view

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Typeface
import android.net.Uri
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import alerts.LoadingAlertEvent
import callbacks.ResultCallback
import app.flow.ResultContinueObserver
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaCallbackController
import com.gallaza.gallazaSdk.api.response.AutoIdentificationStatus
import com.gallaza.gallazaSdk.api.response.SuspectedIdentificationStatus
import com.gallaza.gallazaSdk.camerasession.commoncamerasession.domain.model.PhotoUploadResultModel
import com.gallaza.gallazaSdk.camerasession.commoncamerasession.domain.model.SkipAnalysisEnum
import com.gallaza.gallazaSdk.idenfycore.models.documentTypeData.Step
import com.gallaza.gallazaSdk.identificationresults.data.models.InternalGallazaIdentificationResult
import com.gallaza.gallazaSdk.identificationresults.data.models.InternalManualIdentificationStatus
import com.gallaza.gallazaSdk.providerselection.domain.models.ProviderLoginError
import app.elrotor.ElroTorFragment
import documents.DocumentStep
import errors.GallazaErrorMessages
import app.lifecycle.ConsumableEvent
import app.lifecycle.EventObserver
import liveness.ProcessingDelegate
import liveness.LivenessUiState
import logging.Logger
import androidx.activity.OnBackPressedCallback
import app.ids.ColorRes
import app.ids.LayoutRes
import app.ids.ResourceIdTable
import app.ids.ThemeResourceIds
import gallaza.retake.IdentificationResultsFragment
import app.liveness.LivenessScreenPresenter
import app.flow.LivenessResultObserver
import app.liveness.ZoomLicenseSourceImpl
import app.liveness.ZoomResultHandler
import app.liveness2.LivenessAlertObserver
import app.liveness2.LivenessSessionTokenUseCase
import app.session.LoginResultObserver
import app.state.ScreenStateSourceImpl
import liveness.FaceTecLivenessUseCaseProvider
import upload.AppDispatcherProvider
import app.ui.setOnSingleClickListener
import reporting.ReportInfo as SessionState

/**
 * The suppression covers deprecated platform calls used below, such as the onActivityResult
 * override.
 */
@Suppress("DEPRECATION")
class GallazaMainActivity : BaseSdkActivity(), IdentificationResultsFragment.ResultsHostListener,
    ElroTorFragment.StateListener, IdentificationResultsFragment.ResultsActionListener, ProcessingDelegate,
    ResultCallback {
    /**
     * Assigned only in setupViews, so reading it before onCreate has called setupViews throws
     * UninitializedPropertyAccessException.
     */
    lateinit var toolbar: Toolbar

    /**
     * Readable from outside but set only here; it stays null if the layout has no view with that
     * id.
     */
    var backButton: AppCompatImageView? = null
        private set

    /**
     * Kept so a second call to showCustomViewsNotAllowedDialog while the dialog is on screen
     * returns early, and so onDestroy can dismiss it.
     */
    var customViewsDialog: AlertDialog? = null
        private set

    private var providerLoginErrorDialog: AlertDialog? = null

    private var restoredFromState: Boolean = false

    /**
     * getDefaultAdapter returns null on devices without NFC, in which case the safe call skips
     * disabling reader mode.
     */
    private fun stopNfcReader() {
        val adapter = NfcAdapter.getDefaultAdapter(this)
        adapter?.disableReaderMode(this)
    }

    /** The passport chip reader, stopped when a back action closes the flow. */
    inner class NfcReader {
        fun stop() = stopNfcReader()
    }

    /**
     * One instance per activity, letting other code stop reader mode through stop().
     */
    val nfcReader = NfcReader()

    /**
     * The theme is applied before setContentView so the inflated layout picks it up; the back
     * button and the toolbar navigation icon both go through onBackPressedDispatcher, so they
     * reach the same callback registered in onCreate.
     */
    private fun setupViews() {
        setTheme(ThemeResourceIds.mainTheme)
        setContentView(LayoutRes.activityGallazaMain)

        toolbar = findViewById(ResourceIdTable.gallazaToolbarCommon)
        backButton = findViewById(ResourceIdTable.toolbarBackButton)
        backButton?.setOnClickListener { onBackPressedDispatcher.onBackPressed() }

        setupToolbar(toolbar)

        toolbar.setNavigationOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }
    }

    /**
     * The title is hidden and blanked, and the home icon is shown without the up arrow, so the
     * toolbar shows only its own views.
     */
    private fun setupToolbar(toolbar: Toolbar) {
        setSupportActionBar(toolbar)
        supportActionBar?.setElevation(4.0f)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setTitle("")
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        supportActionBar?.setDisplayShowHomeEnabled(true)
    }

    /**
     * Wraps the Show event in a ConsumableEvent so an observer handles it once, even after the
     * observer is attached again.
     */
    override fun showProgress() {
        mainViewModel.authenticationResultLiveData.setValue(ConsumableEvent(LoadingAlertEvent.Show))
    }

    /**
     * Reader mode hands each tag to a non-UI thread, hence postValue; a tag is forwarded only if
     * it is non-null and something observes cameraResultViewModel, so tags read with no screen
     * listening are dropped. Disabling before enabling lets repeated calls replace the earlier
     * registration, and the flags limit reading to NFC-A and NFC-B tags.
     */
    fun setupNfcReader() {
        val adapter = NfcAdapter.getDefaultAdapter(this)
        if (adapter != null) {
            val callback = NfcAdapter.ReaderCallback { tag: Tag? ->
                if (tag != null && mainViewModel.cameraResultViewModel.hasObservers()) {
                    mainViewModel.cameraResultViewModel.postValue(ConsumableEvent(tag))
                }
            }

            val options = Bundle()
            options.putInt(NfcAdapter.EXTRA_READER_PRESENCE_CHECK_DELAY, 50) // optional: how often to check presence

            adapter.disableReaderMode(this)
            adapter.enableReaderMode(
                this,
                callback,
                NfcAdapter.FLAG_READER_NFC_A or NfcAdapter.FLAG_READER_NFC_B,
                options
            )
        }
    }

    /**
     * Runs the progress handler first, then records every non-NFC step as uploaded through
     * submitNonNfcPhotos.
     */
    override fun dismissProcessing() {
        progressHandler().execute()
        submitNonNfcPhotos()
    }

    /**
     * Nothing happens unless GallazaCallbackController holds an in-process results handler; even
     * then only Completed acts, clearing the authentication-fragment flag before navigating, while
     * every other state is ignored.
     */
    override fun onResult(livenessSessionResponseState: LivenessUiState) {
        if (GallazaCallbackController.gallazaInProcessIdentificationResultsHandler != null) {
            when (livenessSessionResponseState) {
                is LivenessUiState.Completed -> {
                    mainViewModel.setAuthenticationFragmentOpen(false)
                    mainViewModel.navigate()
                }

                is LivenessUiState.Loading -> {}
                is LivenessUiState.Started -> {}
                is LivenessUiState.Cancelled -> {}
                is LivenessUiState.Failed -> {}
            }
        }
    }

    /**
     * RESULT_OK passes the full result and the fragment manager to cameraPreviewHolder,
     * RESULT_CANCELED passes only the request code, and any other result code is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Logger.log("onActivityResultCameraPreviewActivity")
        when (resultCode) {
            Activity.RESULT_OK -> {
                cameraPreviewHolder.onActivityResult(requestCode, resultCode, data, supportFragmentManager)
            }
            Activity.RESULT_CANCELED -> {
                activityResultHandler.onResultCode(requestCode)
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        configurationHandler().onConfigChanged(newConfig)
    }

    override fun onCreate(bundle: Bundle?) {
        // Vector support is enabled before super.onCreate so vector drawables inflated during
        // creation resolve.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        super.onCreate(bundle)
        restoredFromState = bundle != null
        Logger.log("onCreateCameraPreviewActivity")

        // The router is assigned before stateRestorer reads the bundle, and the views exist before
        // any helper below attaches to them.
        initRouter()
        stateRestorer().onBundle(bundle)

        setupViews()

        // Restores the analyzer from the view model's SavedStateHandle, which outlives
        // configuration changes.
        analyzerHolder.restore(mainViewModel.savedStateHandle)
        sessionStarter().execute()
        resultNavigator.observeAll(this, supportFragmentManager)
        feedbackHandler.attach(this)
        imageProcessor.attach(this)
        sessionTimer().execute()
        keyboardHider().execute()
        networkMonitor().execute()
        permissionRequester().execute()
        orientationWatcher().execute()
        themeApplier().execute()
        restartHandler.restart()
        backgroundObserver().execute()
        // Back goes through the flow's screens; a screen with its own back action comes first.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                navigationDispatcher.execute()
            }
        })
        fragmentCheckHandler().checkFragments(supportFragmentManager)
        analyticsTracker().execute()

        observeRestartRequest()
        observeSdkBundle()

        resetPipelines()
        observeLivenessSession()
        setupNfcReader()
        app.session2.SessionEventObserver(this, mainViewModel).handle()

        // Called now and again on every initialLoadingResource emission; the early returns in
        // initPresenter keep the presenter to a single instance.
        initPresenter()
        // Without the partner's data yet, the liveness step's screen is set up once it arrives.
        mainViewModel.initialLoadingResource.observe(this) { initPresenter() }
        LoginResultObserver(this, mainViewModel).observeLoginResult()
        observeLiveness()
        // The integrator's waiting screen, once shown, goes on to the results through its Continue.
        mainViewModel.customWaitingFragmentEvent().observe(this) { ResultContinueObserver(mainViewModel, faceViewModel).observeContinueFlow() }
    }

    /**
     * Open dialogs are dismissed before super.onDestroy so their windows do not outlive the
     * activity; the SessionState singleton is reset so a later session starts empty.
     */
    override fun onDestroy() {
        resultNavigator.clearCallbacks()
        imageProcessor.onDestroy()
        livenessHolder().onDestroy()
        faceScanHolder().onDestroy()
        fragmentRouter.onDestroy()
        captureHelper.onDestroy()
        dialogTracker().onDestroy()
        cameraPreviewHolder.onDestroy()

        customViewsDialog?.dismiss()
        providerLoginErrorDialog?.dismiss()

        SessionState.getInstance().reset()
        stopNfcReader()
        super.onDestroy()

        Logger.log("onDestroyCameraPreviewActivity")
    }

    /**
     * Home goes through the same back dispatcher as the toolbar; returning true for every item
     * means no item reaches the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressedDispatcher.onBackPressed()
        }
        return true
    }

    override fun onResume() {
        super.onResume()
        Logger.log("onResumeCameraPreviewActivity")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Runs before super.onSaveInstanceState, the point where the activity writes its
        // saved-state registry into outState.
        stateSaver().saveState()
        super.onSaveInstanceState(outState)
    }

    /**
     * The session is cleared on start and closed on stop, and each use case that is null is
     * skipped.
     */
    override fun onStart() {
        super.onStart()
        Logger.log("onStartCameraPreviewActivity")
        mainViewModel.sessionUseCase?.clearSession()
        mainViewModel.identificationResultsUseCase?.onStart()
        mainViewModel.pageStore?.onStart()
    }

    override fun onStop() {
        super.onStop()
        mainViewModel.sessionUseCase?.closeSession()
        Logger.log("onStopCameraPreviewActivity")
        mainViewModel.identificationResultsUseCase?.onStop()
        mainViewModel.pageStore?.onStop()
    }

    /**
     * A non-null sessionConfig means a presenter already exists; a null results store counts as
     * liveness being off because of the != true check.
     */
    fun initPresenter() {
        if (sessionConfig != null) return

        // Without the liveness step no presenter is created, so a later call can still create one.
        if (mainViewModel.identificationResultsStore?.isZoomLivenessEnabled() != true) return

        sessionConfig = (
            LivenessScreenPresenter(
                activity = this,
                livenessesViewModel = selfieViewModel,
                gallazaMainViewModel = mainViewModel,
                cameraDataStateStore = ScreenStateSourceImpl(),
                handleZoomSDKCallbackUseCase = mainViewModel.diProvider.livenessSessionProcessor(),
                layoutInflater = layoutInflater
            )
        )
    }

    /**
     * The description reads the prefix and a space, 50 characters, then DOCUMENTATION, so both
     * spans cover characters 50 to 63 and bold and colour only that word, while the whole text
     * view opens the link. The dialog cannot be cancelled, so the user must press Okay.
     */
    fun showCustomViewsNotAllowedDialog() {
        if (customViewsDialog?.isShowing == true) return

        val dialogBuilder = AlertDialog.Builder(this, ThemeResourceIds.dialogTheme)
        val view = layoutInflater.inflate(LayoutRes.dialogCustomViewsNotAllowed, null)
        dialogBuilder.setView(view)

        val title = view.findViewById<TextView>(ResourceIdTable.dialogCustomViewsTitle)
        title.text = "Custom Views Are Not Allowed"

        val description = "In order to use custom views, please refer to our"
        val descriptionBuilder = SpannableStringBuilder(description).append(" ")
        val color = ContextCompat.getColor(this, ColorRes.linkColor)
        val colorSpan = ForegroundColorSpan(color)
        val startSpan = descriptionBuilder.length
        val style = StyleSpan(Typeface.BOLD)
        val startStyle = descriptionBuilder.length
        descriptionBuilder.append("DOCUMENTATION")
        descriptionBuilder.setSpan(style, startStyle, descriptionBuilder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        descriptionBuilder.setSpan(colorSpan, startSpan, descriptionBuilder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        val dialogDescription = view.findViewById<TextView>(ResourceIdTable.dialogCustomViewsDescription)
        dialogDescription.text = descriptionBuilder
        dialogDescription.setOnSingleClickListener {
            val webpage =
                Uri.parse("https://documentation.vendor.example/UI/IOSUICustomization#customization-by-providing-supplying-your-own-implementations-of-uiviews-protocol")
            val webIntent = Intent(Intent.ACTION_VIEW, webpage)
            // The flag lets the browser start in its own task.
            webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(webIntent)
        }

        val confirm = view.findViewById<TextView>(ResourceIdTable.dialogCustomViewsButton)
        confirm.text = "Okay"
        confirm.setOnSingleClickListener {
            customViewsDialog?.dismiss()

            // Okay reports a result with automatic status FAILED and manual status INACTIVE, then
            // dispatches the callbacks so the integrator receives it.
            mainViewModel.diProvider.identificationResultsModule().sessionRepository
                .onIdentificationResult(
                    InternalGallazaIdentificationResult(
                        AutoIdentificationStatus.FAILED,
                        InternalManualIdentificationStatus.INACTIVE,
                        SuspectedIdentificationStatus()
                    )
                )

            mainViewModel.callbacksHandlingUseCase.dispatch()
        }

        customViewsDialog = dialogBuilder.create()
        customViewsDialog?.setCancelable(false)
        customViewsDialog?.show()
    }

    /**
     * One dialog at a time; OK on a retryable error posts true to cameraPreviewLiveData, on a
     * non-retryable one raises the default error message, and on any other subtype only dismisses.
     */
    fun showProviderLoginError(providerLoginError: ProviderLoginError) {
        if (providerLoginErrorDialog?.isShowing == true) return

        providerLoginErrorDialog = AlertDialog.Builder(this, ThemeResourceIds.dialogTheme)
            .setTitle(getString(providerLoginError.title))
            .setMessage(getString(providerLoginError.description))
            .setPositiveButton(android.R.string.ok) { dialog, _ ->
                if (providerLoginError is ProviderLoginError.LoginFailCanRetry) {
                    mainViewModel.cameraPreviewLiveData.setValue(ConsumableEvent(true))
                } else if (providerLoginError is ProviderLoginError.LoginFailCannotRetry) {
                    mainViewModel.errorHandler.onError(
                        Throwable(GallazaErrorMessages.getMessage(this, GallazaErrorMessages.defaultErrorMessage()))
                    )
                }

                dialog.dismiss()
            }.create()

        providerLoginErrorDialog?.setCancelable(false)
        providerLoginErrorDialog?.show()
    }

    private fun initRouter() { router = fragmentNavigator }

    /**
     * The liveness step: after the initial loading its licence and SDK start, its results and the
     * loading dialog of its ID check.
     */
    private fun observeLiveness() {
        // One logger instance is shared by the licence source, the token use case and the use case
        // provider.
        val logger = mainViewModel.internalLoggingHandlerUseCase
        // Starts the liveness result observer with a provider built from the licence source, the
        // session processor and the session-token use case, then attaches the result and alert
        // observers.
        LivenessResultObserver(
            this,
            mainViewModel,
            FaceTecLivenessUseCaseProvider(
                this,
                selfieViewModel,
                mainViewModel.gallazaSettings,
                ZoomLicenseSourceImpl(mainViewModel.disposables, mainViewModel.apiService, AppDispatcherProvider(), mainViewModel.handleErrorUseCase, logger),
                mainViewModel.diProvider.livenessSessionProcessor(),
                LivenessSessionTokenUseCase(mainViewModel.apiService, logger),
                logger
            )
        ).execute()
        ZoomResultHandler(this, mainViewModel, selfieViewModel).observeZoomResults()
        LivenessAlertObserver(this, mainViewModel, loadingDialogController).onAlertAction()
    }

    /**
     * A true event builds the overlay from gallazaSettings; false is ignored.
     */
    private fun observeLivenessSession() {
        mainViewModel.garreTecLiveData.observe(this, EventObserver {
            if (it) {
                overlayBuilder.build(mainViewModel.gallazaSettings)
            }
        })
    }

    /**
     * Only a true event fetches the questionnaire.
     */
    private fun observeRestartRequest() {
        mainViewModel.sessionStartedLiveData.observe(this, EventObserver {
            if (it) mainViewModel.fetchQuestionnaire()
        })
    }

    /**
     * An empty bundle is skipped, so the loader only runs when it has files to load.
     */
    private fun observeSdkBundle() {
        mainViewModel.pathLiveData.observe(this, EventObserver { bundle ->
            if (bundle.isNotEmpty()) {
                garreTecFileLoader().load(this, bundle)
            }
        })
    }

    override fun onError(errorResponse: Throwable) { mainViewModel.errorHandler.onError(errorResponse) }

    /**
     * The active flag is not passed on; each change runs the state observer holder.
     */
    override fun onStateChanged(active: Boolean) { stateObserverHolder().execute() }

    override fun onRetakeRequested() { retakeHandler().execute() }

    /**
     * Takes the same navigation as continueAfterMiraliaLogin.
     */
    fun showActiveDialog() { resultNavigator.navigateByCountrySkip() }

    /**
     * After the provider login the flow goes on to the issuing country or the document selection.
     */
    fun continueAfterMiraliaLogin() { resultNavigator.navigateByCountrySkip() }

    override fun onInitializationFailed() { errorReporter().execute() }

    // Marks every simple step except NFC and Miralia as uploaded, without analysis
    private fun submitNonNfcPhotos() {
        // The !! throws if no document is current, and the cast throws if a combined step is not a
        // DocumentStep.
        val steps = mainViewModel.currentDocumentStore.getCurrentDocument()!!

        val filteredSteps = steps.combinedSteps.filter {
            val documentStep = it as DocumentStep
            documentStep.getName() != Step.NFC.jsonName && documentStep.getName() != Step.MIRALIA.jsonName
        }

        // Only SimpleStep entries are saved, each under its step name with a result of true, true
        // and SkipAnalysisEnum.NotUsing; other step types pass through unsaved.
        filteredSteps.forEach {
            if (it is DocumentStep.SimpleStep) {
                mainViewModel.identificationSession?.saveUploadResult(
                    PhotoUploadResultModel(true, true),
                    it.getName(),
                    SkipAnalysisEnum.NotUsing
                )
            }
        }
    }

    // The document chosen on the document selection screen goes to the flow
    val progressTracker: flow.DocumentCallback by lazy { flow.DocumentCallbackImpl(mainViewModel, documentViewModel) }
}
