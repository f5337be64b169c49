/*
 * Hosts the SDK's verification flow in one activity. BouncyCastle is registered as a security
 * provider when the class first loads. onCreate records whether the activity was recreated,
 * restores state, and may recover the session. It then builds the V2 or classic toolbar layout,
 * subscribes to the view model's LiveData streams, enables NFC reader mode and starts the flow.
 * NFC tags reach the view model only while something observes its tag event. Lifecycle observers
 * run from onStart to onStop, and onDestroy clears handlers, dismisses dialogs and disables reader
 * mode.
 */
package com.gallaza.gallazaSdk.core.ui.view

import android.nfc.NfcAdapter
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import com.google.android.material.appbar.AppBarLayout
import com.gallaza.gallazaSdk.CoreSdkInitialization.FontEnum
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaController
import com.gallaza.idenfysdk.core.extensions.livedataextensions.LiveDataEvent
import gallaza.resources.R
import gallaza.sdk.common.utils.logging.GallazaLogs
import gallaza.sdk.flow.navigation.domain.controller.GallazaFlowNavigator
import gallaza.sdk.flow.scanner.presentation.ui.CameraPreviewScreen.CameraPreviewListener
import gallaza.sdk.flow.scanner.presentation.ui.TagDiscoveryScreen.TagDiscoveryListener
import gallaza.sdk.flow.session.domain.state.activity.listener.ActivityStateListener
import java.security.Security
import org.bouncycastle.jce.provider.BouncyCastleProvider

class GallazaMainActivity :
    BaseGallazaMainActivity(),
    CameraPreviewListener,
    TagDiscoveryListener,
    ActivityStateListener {

    companion object {
        /**
         * The companion's init block runs once, when the class is loaded. insertProviderAt returns
         * -1 and adds nothing if a provider with the same name is already installed.
         */
        init {
            // Registers BouncyCastle as the highest-priority security provider.
            Security.insertProviderAt(BouncyCastleProvider(), 1)
        }
    }

    /**
     * Assigned only in the classic layout; in V2 it stays null, so its visibility updates do
     * nothing.
     */
    private var appBarLayout: AppBarLayout? = null
    lateinit var toolbar: Toolbar
    var titleTextView: TextView? = null
        private set
    private var subtitleTextView: TextView? = null
    private var logoImage: AppCompatImageView? = null
    /**
     * True when onCreate received a saved bundle; CameraPermissionFragment passes it to
     * PermissionsDelegateUtil.
     */
    var isRestoredInstance: Boolean = false
        private set

    /**
     * Counterpart of enableNfcReaderMode; getDefaultAdapter returns null on devices without NFC,
     * and then nothing is disabled.
     */
    private fun disableNfcReaderMode() {
        val nfcAdapter = NfcAdapter.getDefaultAdapter(this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && nfcAdapter != null) {
            nfcAdapter.disableReaderMode(this)
        }
    }

    private fun updateActionBarVisibility(actionBarEnabled: Boolean) {
        val isDesignV2FlowEnabled = gallazaMainViewModel.isDesignV2FlowEnabled
        // App bar visibility changes only in the classic design, which is the only one that
        // assigns appBarLayout.
        if (!isDesignV2FlowEnabled && !isDesignV2FlowEnabled) {
            appBarLayout?.visibility = if (actionBarEnabled) View.VISIBLE else View.GONE
        }
    }

    private fun handleRestoredState(savedInstanceState: Bundle?) {
        // Recovery needs both the view model's consent and a saved bundle, so a fresh start never
        // recovers a session.
        if (gallazaMainViewModel.shouldRecoverSession() && savedInstanceState != null) {
            recoverSession()
        }
    }

    private fun checkResultsSettings() {
        gallazaMainViewModel.gallazaSettings.gallazaIdentificationResultsSettings
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        super.onCreate(savedInstanceState)

        // Set right after super.onCreate, before any of the setup steps below run.
        isRestoredInstance = savedInstanceState != null

        GallazaLogs.writeLog("onCreateCameraPreviewActivity")
        restoreSavedState(savedInstanceState)
        checkResultsSettings()
        applyDesignFlow(gallazaMainViewModel.gallazaSettings.isDesignV2FlowEnabled)
        handleRestoredState(savedInstanceState)
        // The content view is created here, after the design flow is applied and the session
        // possibly recovered, and before the observers that update toolbar and logo views are
        // registered.
        setupToolbarLayout()
        setUpNavigation()
        observeNavigationEvents()
        observeErrors()
        observeLoading()
        observeToolbarTitle()
        observeDocumentSelection()
        observeCountrySelection()
        observeCameraSession()
        observeBackNavigation()
        observeLogoVisibility()
        observeUploads()
        observeFaceSession()
        observeVideoSession()
        observeNfcSession()
        observeAlerts()
        observeLanguage()
        observeResults()
        observeVerificationStatus()
        observeManualReview()
        observeInstructions()
        observeDialogs()
        observeTimeouts()
        observeNetworkState()
        observeAdditionalSteps()
        observeFlowCompletion()
        observeCancellation()
        observeSessionExpiry()
        observeRetakes()
        observeProgress()
        observeProofOfAddress()
        observeQuestionnaire()
        // Enabled once per creation and disabled only in onDestroy, so reader mode spans the whole
        // activity lifetime.
        enableNfcReaderMode()
        startFlow()
    }

    private fun setupToolbarLayout() {
        if (gallazaMainViewModel.isDesignV2FlowEnabled) {
            // The theme is set before setContentView so the layout inflates with the matching
            // style.
            setTheme(R.style.GallazaMainThemeV2)
            setContentView(R.layout.gallaza_activity_main_v2)
            toolbar = findViewById(R.id.gallaza_toolbar_common)
            logoImage = findViewById(R.id.gallaza_toolbar_logo_v2)
        } else {
            setTheme(R.style.GallazaMainTheme)
            setContentView(R.layout.gallaza_activity_main)
            appBarLayout = findViewById(R.id.gallaza_app_bar_layout)
            logoImage = findViewById(R.id.gallaza_toolbar_logo)
            toolbar = findViewById(R.id.gallaza_toolbar_activity_main_root)
        }

        // Both layouts are searched by the same ids; a view that is absent leaves the field null,
        // and null-safe calls later skip it.
        titleTextView = findViewById(R.id.gallaza_toolbar_title)
        subtitleTextView = findViewById(R.id.gallaza_toolbar_subtitle)
        // Tapping the logo acts as a back press, like the toolbar's navigation icon below.
        logoImage?.setOnClickListener {
            onBackPressed()
        }

        // configureActionBar writes the title text, so it must run after titleTextView is found.
        configureActionBar(toolbar)
        setupActionBar()

        toolbar.setNavigationOnClickListener {
            this@GallazaMainActivity.onBackPressed()
        }
    }

    private fun observeLogoVisibility() {
        gallazaMainViewModel.logoVisibility().observe(this) { showLogo ->
            showLogo?.apply {
                // Null emissions are skipped by `?.apply`, leaving the logo's visibility as it
                // was.
                if (this) {
                    logoImage?.visibility = View.VISIBLE
                } else {
                    logoImage?.visibility = View.GONE
                }
            }
        }
    }

    private fun setupActionBar() {
        val gallazaSettings = gallazaMainViewModel.gallazaSettings
        applyFonts()
        updateActionBarVisibility(gallazaSettings.actionBarEnabled)
    }

    private fun applyFonts() {
        val gallazaController = GallazaController.getInstance()
        val gallazaSettings = gallazaController.settings

        if (gallazaSettings != null) {
            // The subtitle uses the bold getter and the title uses the font getter, both with
            // DEFAULT_BOLD.
            subtitleTextView?.typeface = gallazaSettings.getGallazaBold(FontEnum.DEFAULT_BOLD)
            titleTextView?.typeface = gallazaSettings.getGallazaFont(FontEnum.DEFAULT_BOLD)
        }
    }

    fun enableNfcReaderMode() {
        val nfcAdapter = NfcAdapter.getDefaultAdapter(this)
        if (nfcAdapter != null) {
            val readerCallback =
                NfcAdapter.ReaderCallback { tag ->
                    if (gallazaMainViewModel.nfcTagEvent().hasObservers()) {
                        gallazaMainViewModel.nfcTagEvent().postValue(LiveDataEvent(tag))
                    }
                }

            val options = Bundle()
            // Presence check delay of 50 ms between checks that the tag is still in range.
            options.putInt(NfcAdapter.EXTRA_READER_PRESENCE_CHECK_DELAY, 50)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Only NFC-A and NFC-B tags are polled; other technologies are not reported.
                nfcAdapter.enableReaderMode(
                    this,
                    readerCallback,
                    NfcAdapter.FLAG_READER_NFC_A or NfcAdapter.FLAG_READER_NFC_B,
                    options
                )
            }
        }
    }

    override fun onDestroy() {
        // Pending posts on all three handlers are removed before teardown, so delayed work cannot
        // run against a destroyed activity.
        mainHandler().removeCallbacksAndMessages(null)
        timeoutHandler().removeCallbacksAndMessages(null)
        callbackHandler().removeCallbacksAndMessages(null)
        exitDialog()?.dismiss()
        errorDialog()?.dismiss()
        infoDialog()?.dismiss()
        disableNfcReaderMode()
        super.onDestroy()
        GallazaLogs.writeLog("onDestroyCameraPreviewActivity")
    }

    override fun onResume() {
        super.onResume()
        GallazaLogs.writeLog("onResumeCameraPreviewActivity")
    }

    override fun onStart() {
        super.onStart()
        GallazaLogs.writeLog("onStartCameraPreviewActivity")

        // Each observer is started on every onStart and stopped in onStop; the `?.` skips
        // observers the view model has not created.
        gallazaMainViewModel.sessionLifecycleObserver()?.start()
        gallazaMainViewModel.scannerLifecycleObserver()?.start()
        gallazaMainViewModel.scannerStateObserver()?.start()
    }

    override fun onStop() {
        super.onStop()

        gallazaMainViewModel.sessionLifecycleObserver()?.stop()
        GallazaLogs.writeLog("onStopCameraPreviewActivity")
        gallazaMainViewModel.scannerLifecycleObserver()?.stop()
        gallazaMainViewModel.scannerStateObserver()?.stop()
    }

    override fun onCameraAccessChanged(cameraAccessGiven: Boolean) {
        // The cameraAccessGiven flag is ignored; updateCameraAccess runs the same way for both
        // values.
        updateCameraAccess()
    }

    fun configureActionBar(toolbar: Toolbar) {
        titleTextView?.setText(R.string.gallaza_toolbar_title_text)
        setSupportActionBar(toolbar)
        supportActionBar?.elevation = 4F
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setTitle("")

        // The up arrow appears only in the classic design; the home display is enabled in both.
        if (gallazaMainViewModel.isDesignV2FlowEnabled) {
            supportActionBar?.setDisplayHomeAsUpEnabled(false)
        } else {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
        supportActionBar?.setDisplayShowHomeEnabled(true)
    }

    fun getNavigationController(): GallazaFlowNavigator? {
        // Returns the navigator unchanged, or null when flowNavigator() has none.
        if (flowNavigator() != null) {
            return flowNavigator()!!
        }
        return null
    }
}
