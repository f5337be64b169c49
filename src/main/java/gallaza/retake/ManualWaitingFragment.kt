/*
 * Shows a waiting screen while a manual identity review finishes, and turns the review outcome
 * into navigation events on the shared main view model. onCreate takes the activity's main view
 * model, which both lazily built view models need. onViewCreated then binds the classic views,
 * builds the Compose content and starts observing the results state. A success stops the timer
 * and, after a one-second delay on a main-thread handler, raises the approved or failed event,
 * while failed and suspected outcomes raise their events at once. The back callback and the
 * on-screen stop-waiting button share one path that calls stopWaiting depending on device type and
 * token.
 */
package gallaza.retake

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.AppCompatImageView
import androidx.compose.material.MaterialTheme
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.ExperimentalUnitApi
import androidx.lifecycle.ViewModelProvider
import app.lifecycle.ConsumableEvent
import jd.LambdaViewModelFactory
import app.gallaza.flow.GallazaMainViewModel as IdenfyMainViewModel
import app.ids.LayoutRes
import app.ids.ResourceIdTable
import app.ids.ResourceIds
import app.results.TokenHolder
import app.ui.setOnSingleClickListener
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaController
import com.gallaza.gallazaSdk.CoreSdkInitialization.models.GallazaDeviceTypeEnum
import com.gallaza.gallazaSdk.api.logging.GallazaLoggingTypeEnum
import com.gallaza.gallazaSdk.api.ui.GallazaComposeBases
import com.gallaza.gallazaSdk.api.ui.GallazaManualReviewingIdentificationResultsStatusWaitingComposeViewData
import com.gallaza.gallazaSdk.api.ui.ManualReviewingIdentificationResultsStatusWaitingComposeViewResources
import com.gallaza.gallazaSdk.core.utils.DeviceType
import com.gallaza.gallazaSdk.core.presentation.view.GallazaMainActivity
import com.gallaza.gallazaSdk.identificationresults.presentation.state.BackToAccountButtonResources
import com.gallaza.gallazaSdk.identificationresults.presentation.state.ManualIdentificationResultsState
import waiting.TimeLeftViewModel
import waiting.WaitingViewModel
import partnerfragment.PartnerInfoFragment
import upload.toDeviceTypeEnum
import composables.ManualWaitingViews
import com.gallaza.gallazaSdk.identificationresults.data.models.ManualIdentificationResults as IdentificationResults

internal class ManualWaitingFragment : PartnerInfoFragment() {

    /**
     * Set in onCreate from the hosting activity; lifecycle methods and both lazy view models read
     * it, so any access before onCreate throws UninitializedPropertyAccessException.
     */
    private lateinit var gallazaMainViewModel: IdenfyMainViewModel

    /**
     * Bound to the main looper so the delayed navigation runs on the UI thread; onDestroy clears
     * every pending callback on it.
     */
    private val handler = Handler(Looper.getMainLooper())

    private lateinit var languageSelectionButton: AppCompatImageView
    private lateinit var backButton: ImageView

    /**
     * Built on first access through a fragment-scoped ViewModelProvider; the factory lambda runs
     * only when no WaitingViewModel is already stored for this fragment.
     */
    private val waitingViewModel by lazy {
        ViewModelProvider(
                this,
                LambdaViewModelFactory {
                    WaitingViewModel(
                            gallazaMainViewModel.callbacksHandlingUseCase
                    )
                }
        ).get(WaitingViewModel::class.java)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(LayoutRes.manualWaitingFragment, container, false)
    }

    /**
     * Same pattern as waitingViewModel; the timeLeftTitle string is resolved when the factory
     * runs, so the first access must happen while the fragment has a context.
     */
    private val timeLeftViewModel by lazy {
        ViewModelProvider(
                this,
                LambdaViewModelFactory {
                    TimeLeftViewModel(
                            gallazaMainViewModel.manualResultSource(),
                            gallazaMainViewModel.diProvider.schedulers(),
                            getString(ResourceIds.timeLeftTitle)
                    )
                }
        ).get(TimeLeftViewModel::class.java)
    }

    @ExperimentalUnitApi
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // setupCompose is the first to touch timeLeftViewModel, and observeResults then reuses
        // that same instance.
        setupViews(view)
        setupCompose(view)
        observeResults()
        setupFreemiumLogo(gallazaMainViewModel.identificationResultsStore?.partnerInfo, view)

        // keepScreenOn holds the display awake only while this view is attached, so the screen
        // stays on during the wait.
        view.keepScreenOn = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both lazy view models read gallazaMainViewModel, so it must be set here before either is
        // first touched in onViewCreated. The cast throws if the host is not an
        // GallazaMainActivity.
        gallazaMainViewModel = (activity as GallazaMainActivity).mainViewModel
    }

    private fun observeResults() {

        timeLeftViewModel.resultsState().observe(viewLifecycleOwner) {

            // NotStartedChecking and WaitingForResults leave the screen unchanged, because the
            // Compose content already reads screenState and timeLeftText; only final outcomes are
            // acted on here.
            when (it) {
                ManualIdentificationResultsState.NotStartedChecking,
                is ManualIdentificationResultsState.WaitingForResults -> {}
                is ManualIdentificationResultsState.ManualIdentificationResultSuccess -> scheduleResultsNavigation(it.identificationResults)
                is ManualIdentificationResultsState.ManualIdentificationResultFailed -> notifyFailed()
                ManualIdentificationResultsState.ManualIdentificationResultSuspected -> notifySuspected()
            }
        }
    }

    private fun scheduleResultsNavigation(identificationResults: IdentificationResults) {
        // The countdown is stopped before the delay so it no longer runs while navigation is
        // pending.
        timeLeftViewModel.stopTimer()
        // For example, a success that arrives at time t navigates at t + 1000 ms, unless onDestroy
        // removes the callback first.
        handler.postDelayed({ navigateToResults(identificationResults) }, SUCCESS_NAVIGATE_DELAY_MS)
    }

    // Approved results open the approved screen, anything else the failed one.
    private fun navigateToResults(identificationResults: IdentificationResults) {
        if (identificationResults.isApproved()) {
            gallazaMainViewModel.approvedResultEvent().value = ConsumableEvent(true)
        } else {
            notifyFailed()
        }
    }

    private fun notifyFailed() {
        gallazaMainViewModel.failedResultEvent().value = ConsumableEvent(true)
    }

    private fun notifySuspected() {
        gallazaMainViewModel.navigateToSuspectedIdentification().value = ConsumableEvent(true)
    }

    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        // Pending navigation is cancelled before logging, so a results event is not raised from a
        // fragment that is being destroyed.
        gallazaMainViewModel.internalLoggingHandlerUseCase.logEvent(GallazaLoggingTypeEnum.IDENTIFICATIONRESULTS.tag, " - onDestroy, $LOG_TAG")
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        gallazaMainViewModel.internalLoggingHandlerUseCase.logEvent(GallazaLoggingTypeEnum.IDENTIFICATIONRESULTS.tag, " - onResume, $LOG_TAG")
    }

    companion object {
        private const val SUCCESS_NAVIGATE_DELAY_MS = 1000L

        private const val LOG_TAG = "ManualWaiting"
    }

    /**
     * Enabled from construction and returned by getBackCallback; the stop-waiting button also
     * calls it through invokeBackPressed, so both paths take the same branch.
     */
    private val backPressedCallback: OnBackPressedCallback = object: OnBackPressedCallback(true) {

        @SuppressLint("LongLogTag")
        override fun handleOnBackPressed() {
            gallazaMainViewModel.internalLoggingHandlerUseCase.logEvent(GallazaLoggingTypeEnum.IDENTIFICATIONRESULTS.tag, " - onBackPressed, $LOG_TAG")
            // For MOBILE_APP, waiting stops only when a token is held, and otherwise back does
            // nothing here; for MOBILE_SDK it always stops. This matches the button visibility
            // chosen in setupCompose.
            when (DeviceType.toDeviceTypeEnum()) {
                GallazaDeviceTypeEnum.MOBILE_APP -> {
                    if (TokenHolder.getToken() != null) {
                        waitingViewModel.stopWaiting()
                    }
                }
                GallazaDeviceTypeEnum.MOBILE_SDK -> waitingViewModel.stopWaiting()
            }
        }
    }

    override fun getBackCallback(): OnBackPressedCallback {
        return backPressedCallback
    }

    private fun setupViews(view: View) {
        backButton = view.findViewById(ResourceIdTable.commonBackButton)
        // The back arrow is always hidden; leaving this screen goes through the back callback
        // instead.
        backButton.visibility = View.GONE

        languageSelectionButton = view.findViewById(ResourceIdTable.languageSelectionButton)

        // Shown only when language selection is enabled, otherwise the layout's own visibility
        // stays.
        if (gallazaMainViewModel.isLanguageSelectionEnabled()) {
            languageSelectionButton.visibility = View.VISIBLE
        }

        // On click, the fragment's tag is passed as the photo path and document upload mode is set
        // to true; the main view model decides what follows.
        languageSelectionButton.setOnSingleClickListener {
            gallazaMainViewModel.setPhotoPath(tag)
            gallazaMainViewModel.setDocumentUploadMode(true)
        }
    }


    @ExperimentalUnitApi
    private fun setupCompose(view: View) {
        // Same device-type and token check as the back callback: with MOBILE_APP and a null token
        // the result is Hidden and no button appears, while MOBILE_SDK always shows it.
        val backToAccountButtonResources = when (DeviceType.toDeviceTypeEnum()) {
            GallazaDeviceTypeEnum.MOBILE_APP -> {
                if (TokenHolder.getToken() != null) {
                    BackToAccountButtonResources.Visible(
                        getString(ResourceIds.stopWaitingButton),
                        { invokeBackPressed() }
                    )
                } else {
                    BackToAccountButtonResources.Hidden
                }
            }
            GallazaDeviceTypeEnum.MOBILE_SDK -> {
                BackToAccountButtonResources.Visible(
                    getString(ResourceIds.stopWaitingButton),
                    { invokeBackPressed() }
                )
            }
        }

        // screenState and timeLeftText are handed to the composable as they are, not read once
        // here, so the displayed countdown comes from timeLeftViewModel.
        val resources = ManualReviewingIdentificationResultsStatusWaitingComposeViewResources(
            getString(ResourceIds.waitingInformationTitle),
            getString(ResourceIds.topDescription),
            getString(ResourceIds.waitingInformationDescription),
            getString(ResourceIds.autoCompletedTitle),
            getString(ResourceIds.manualCompletedTitle),
            timeLeftViewModel.screenState(),
            timeLeftViewModel.timeLeftText(),
            backToAccountButtonResources
        )

        val data = GallazaManualReviewingIdentificationResultsStatusWaitingComposeViewData(
            GallazaComposeBases(),
            resources
        )

        // A composable registered on the controller replaces the built-in ManualWaitingScreen; it
        // is looked up once, when the view is created.
        val composable = GallazaController.getInstance().gallazaComposableViews
            ?.getManualReviewingIdentificationResultsStatusWaitingComposable()

        view.findViewById<ComposeView>(ResourceIdTable.composeView).setContent {
            MaterialTheme {
                if (composable != null) {
                    composable.invoke(data)
                } else {
                    ManualWaitingViews.ManualWaitingScreen(data)
                }
            }
        }
    }

    /**
     * Calls the handler directly rather than through the back dispatcher, so the button runs this
     * logic even if other back callbacks are registered.
     */
    private fun invokeBackPressed(): Unit = backPressedCallback.handleOnBackPressed()
}
