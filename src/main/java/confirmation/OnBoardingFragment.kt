/*
 * Drives the instruction screen shown before each capture step (document front or back, face,
 * liveness). onViewCreated fetches the view models, binds the views and subscribes to the document
 * config. Each non-null config goes through handleStepState, which sets the title and either shows
 * a still image with the button enabled at once, or plays a looping instruction video while a
 * coroutine counts the button down. The button's look comes only from buttonStateLiveData, which
 * both the countdown and the image branch write. In the carousel layout, a main-thread runnable
 * polls the player position each second into timeLeftState, which drives the timer text.
 */
package confirmation

import documenttypes.DocumentTypeMapper
import documents.IdentificationFlow
import app.session4.SessionState
import android.content.Context
import app.ui.steps.InstructionStepsAdapter
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.LayoutInflater
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.compose.ui.unit.ExperimentalUnitApi
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import partnerfragment.PartnerInfoFragment
import callbacks.ResultCallback
import com.gallaza.gallazaSdk.SdkResponseModels.GallazaError
import com.gallaza.gallazaSdk.SdkResponseModels.GallazaErrorResponse
import com.gallaza.gallazaSdk.api.logging.GallazaLoggingTypeEnum
import com.gallaza.gallazaSdk.api.models.GallazaOnBoardingViewTypeEnum
import com.gallaza.gallazaSdk.api.ui.StaticCameraOnBoardingComposeViewResources
import com.gallaza.gallazaSdk.core.presentation.view.DIProvidingBaseActivity
import com.gallaza.gallazaSdk.core.presentation.view.GallazaMainActivity
import com.gallaza.gallazaSdk.features.confirmation.consts.ConstsOnBoardingView
import com.gallaza.gallazaSdk.features.confirmation.domain.models.BackNavigationFromConfirmationViewEnum
import com.gallaza.gallazaSdk.features.confirmation.ui.state.CameraOnBoardingScreenButtonState
import com.gallaza.gallazaSdk.features.confirmation.ui.uiviewmodel.OnBoardingButtonTitles
import com.gallaza.gallazaSdk.features.confirmation.ui.uiviewmodel.OnBoardingCenterImageUIViewModel
import com.gallaza.gallazaSdk.idenfycore.models.documentTypeData.Step
import com.gallaza.gallazaSdk.logging.domain.GallazaInternalLoggingHandlerUseCase
import confirmationviewmodel.ConfirmationViewModel
import cropping.CameraCroppingViewModel
import errors.GallazaErrorMessages
import app.lifecycle.ConsumableEvent
import app.lifecycle.EventObserver
import app.lifecycle.observeOnce
import app.ui.setOnSingleClickListener
import app.ids.ColorRes
import app.ids.DrawableRes
import app.ids.LayoutRes
import ids.RawRes
import app.ids.ResourceIdTable
import app.ids.ResourceIds
import instructions.InstructionTextProvider
import java.io.IOException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import livenessstate.LivenessResult as LivenessSessionState
import liveness.LivenessUiState
import app.gallaza.flow.GallazaMainViewModel
import timer.TimerTextFormatter
import uiviewmodels.FaceState
import uiviewmodels.IdentificationStepTextViewModel
import gallaza.zoom.liveness.LivenessViewModel

/**
 * Implements ResultCallback so an attached liveness session can report errors and dismissals back
 * here. Implements SurfaceTextureListener so the TextureView's surface lifecycle creates and
 * detaches the video player.
 */
class OnBoardingFragment : PartnerInfoFragment(), ResultCallback, TextureView.SurfaceTextureListener {

    private var timerCard: CardView? = null
    private var timerLabel: TextView? = null
    private var videoTexture: TextureView? = null
    private var progressBar: ProgressBar? = null
    /**
     * Held so onDestroy can cancel the animation, which repeats forever; cancelling also makes
     * ProgressAnimatorListener reset the bar to 0.
     */
    private var progressAnimator: ObjectAnimator? = null

    /**
     * Holds the video position in whole seconds, wrapped in ConsumableEvent so the EventObserver
     * in observeTimeLeft handles each value once; only the polling runnable in setupInstructions
     * writes it.
     */
    private val timeLeftState = MutableLiveData<ConsumableEvent<Int>>()

    /**
     * Runs on the main looper because the polling runnable assigns LiveData.value, which must be
     * set on the main thread; onDestroy clears every callback posted to it.
     */
    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Enabled from construction and returned by getBackCallback, so system back follows the same
     * handleBackClick path as the on-screen back button.
     */
    private val backPressCallback =
        object : OnBackPressedCallback(true) {
            @SuppressLint("LongLogTag")
            override fun handleOnBackPressed() {
                handleBackClick()
            }
        }

    /**
     * Assigned only in the non-carousel branch of setupInstructions; any read while the carousel
     * layout is in use would throw UninitializedPropertyAccessException.
     */
    private lateinit var onBoardingInstructionRecyclerViewAdapter: InstructionStepsAdapter

    /**
     * The lateinit view models are all assigned at the start of onViewCreated, before any method
     * that reads them runs.
     */
    private lateinit var gallazaMainViewModel: GallazaMainViewModel
    private lateinit var confirmationViewModel: ConfirmationViewModel
    private lateinit var cameraCroppingViewModel: CameraCroppingViewModel
    private lateinit var livenessesViewModel: LivenessViewModel
    /**
     * Nullable, so the lifecycle log calls are skipped while it is unset.
     */
    private var loggingUseCase: GallazaInternalLoggingHandlerUseCase? = null

    private lateinit var backButton: ImageView
    private var helpButton: AppCompatImageView? = null
    private lateinit var onBoardingTitle: TextView
    private lateinit var onBoardingDescription: TextView
    private var instructionsTitle: TextView? = null
    private var instructionsList: RecyclerView? = null
    private lateinit var onBoardingContinueButton: Button
    /**
     * Replaced each time the texture surface becomes available and released in onDestroy; the
     * polling runnable treats null as the signal to stop.
     */
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Wraps the TextureView's SurfaceTexture for the player; released and cleared in
     * onSurfaceTextureDestroyed.
     */
    private var videoSurface: Surface? = null
    private var centerImage: ImageView? = null
    private var videoContainer: ConstraintLayout? = null

    /**
     * On the front step, the target comes from the configured back-navigation value: each known
     * value raises a flag in the main view model or closes the SDK, and any other value does
     * nothing. On every other step, it simply navigates back one screen.
     */
    private fun handleBackClick() {
        if (gallazaMainViewModel.currentStep() == Step.FRONT.jsonName) {
            when (gallazaMainViewModel.backFromOnboarding.getBackNavigation()) {
                BackNavigationFromConfirmationViewEnum.NavigateToCountrySelection ->
                    gallazaMainViewModel.setAddInitialAgreementFragmentLiveData(true)

                BackNavigationFromConfirmationViewEnum.NavigateToDocumentSelection ->
                    gallazaMainViewModel.setCameraDismissed(true)

                BackNavigationFromConfirmationViewEnum.CloseSDK ->
                    (activity as GallazaMainActivity).navigator.closeSdk()

                // Wrapped in ConsumableEvent so the observer reacts to this press only once.
                BackNavigationFromConfirmationViewEnum.NavigateToProviderSelection ->
                    gallazaMainViewModel.biometricLiveData.value = ConsumableEvent(true)

                BackNavigationFromConfirmationViewEnum.NavigateToQuestionnaire ->
                    gallazaMainViewModel.photoUploadFlowLiveData.value = ConsumableEvent(true)
                else -> Unit
            }
        } else {
            (activity as DIProvidingBaseActivity)
                .navigator
                .navigateBack()
        }
    }

    /**
     * Must run after gallazaMainViewModel is assigned, because it reads isLanguageSelectionEnabled(),
     * currentStep() and backFromOnboarding.
     */
    private fun bindViews(view: View) {
        backButton = view.findViewById(ResourceIdTable.backButton)
        onBoardingTitle = view.findViewById(ResourceIdTable.informationTitle)
        onBoardingDescription = view.findViewById(ResourceIdTable.informationDescription)
        instructionsList = view.findViewById(ResourceIdTable.instructionsRecyclerView)
        onBoardingContinueButton = view.findViewById(ResourceIdTable.beginIdentificationButton)
        videoTexture = view.findViewById(ResourceIdTable.instructionVideo)
        instructionsTitle = view.findViewById(ResourceIdTable.instructionsTitle)
        centerImage = view.findViewById(ResourceIdTable.centerImage)
        progressBar = view.findViewById(ResourceIdTable.progressBar)
        timerLabel = view.findViewById(ResourceIdTable.timerText)
        timerCard = view.findViewById(ResourceIdTable.timerCard)
        videoContainer = view.findViewById(ResourceIdTable.videoContainer)

        // Both the on-screen back button and backPressCallback lead into handleBackClick.
        backButton.setOnSingleClickListener { handleBackClick() }
        onBoardingContinueButton.setOnSingleClickListener { handleContinueClick() }
        helpButton = view.findViewById(ResourceIdTable.helpButton)

        // The help button is only ever made visible here; if the flag is off, it keeps the
        // visibility set in the layout, but its click listener is attached either way.
        if (gallazaMainViewModel.isLanguageSelectionEnabled()) {
            helpButton?.visibility = View.VISIBLE
        }

        helpButton?.setOnSingleClickListener {
            gallazaMainViewModel.setPhotoPath(tag)
            gallazaMainViewModel.setDocumentUploadMode(true)
        }

        // The close icon replaces the back arrow only when handleBackClick would take its CloseSDK
        // branch, so the icon matches what the press does.
        if (gallazaMainViewModel.currentStep() == Step.FRONT.jsonName) {
            if (gallazaMainViewModel.backFromOnboarding.getBackNavigation() == BackNavigationFromConfirmationViewEnum.CloseSDK) {
                backButton.setImageResource(DrawableRes.closeIcon)
            }
        }
        // Until a config arrives, the button shows the disabled title with the "**x**" placeholder
        // removed; handleStepState later fills the placeholder with the real countdown.
        onBoardingContinueButton.text =
            getString(
                ResourceIds.disabledButtonTitle
            ).replace(oldValue = "**x**", newValue = "", ignoreCase = false)
    }

    @ExperimentalUnitApi
    private fun observeMainState() {
        // Null configs are skipped. Each non-null one redraws the whole screen through
        // handleStepState, so repeated emissions run its setup again.
        gallazaMainViewModel.documentConfigLiveData.observe(viewLifecycleOwner) { entity ->
            if (entity == null) return@observe
            handleStepState(entity)
        }
    }

    private fun handleContinueClick() {
        // Face step with Zoom liveness starts a liveness session instead of the regular navigation
        if (gallazaMainViewModel.identificationResultsStore?.partnerInfo?.zoomLiveliness == true &&
            gallazaMainViewModel.currentStep() == Step.FACE.jsonName
        ) {
            // The liveness path never calls onDocumentSelected; moving forward is left to the
            // liveness session once it reports Ready.
            observeLivenessState()
        } else {
            gallazaMainViewModel.onDocumentSelected()
        }
    }

    /**
     * Animates progress from 0 to 10 000 over a time chosen by step. Face with a running camera
     * session gets 6500 ms, face otherwise 8000, an NFC-optional step 12000 and anything else
     * 16000. These checks run in the same order as the video choice in onSurfaceTextureAvailable,
     * so each video gets its own loop length. Example: face step, no running session, animator
     * scale 0.5 gives 8000 / 0.5 = 16 000 ms.
     */
    private fun startProgressAnimation(bar: ProgressBar) {
        val scale =
            Settings.Global.getFloat(
                requireContext().contentResolver,
                Settings.Global.ANIMATOR_DURATION_SCALE,
                1.0f,
            )
        progressAnimator =
            ObjectAnimator.ofInt(bar, "progress", 0, 10_000).apply {
                val sec =
                    when {
                        gallazaMainViewModel.currentStep() == Step.FACE.jsonName && gallazaMainViewModel.isCameraSessionRunning() -> 6500
                        gallazaMainViewModel.currentStep() == Step.FACE.jsonName -> 8000
                        // Throws if currentStep() is null.
                        gallazaMainViewModel.identificationResultsStore?.isNfcOptionalStep(
                            gallazaMainViewModel.currentStep()!!,
                        ) == true -> 12000

                        else -> 16000
                    }
                // Keeps the progress in step with the video under the system animation scale
                duration = (sec / scale).toLong()
                interpolator = LinearInterpolator()
                // Restarts from 0 forever, matching the looping video; the animation ends only
                // when cancelled.
                repeatCount = ObjectAnimator.INFINITE
                repeatMode = ObjectAnimator.RESTART

                // Because of the infinite repeat, the listener's end callback fires only after
                // cancel, which onDestroy calls.
                addListener(ProgressAnimatorListener(bar))
                start()
            }
    }

    /**
     * First picks the title for this step. For a defined step, front and back use the cropped or
     * uncropped title depending on whether capture is allowed for the current document step, face
     * uses the face title, and other step names keep theirs. For plain text, it sets the issuing
     * country code instead. It then publishes the title, builds the screen content and branches on
     * image versus video.
     */
    private fun handleStepState(state: FaceState) {
        when (val ui = state.uiState) {
            is IdentificationStepTextViewModel.IdentificationStepTextViewModelStepIsDefined -> {
                when (state.stepName) {
                    Step.FRONT.jsonName, Step.BACK.jsonName -> {
                        val currentDocumentStep = gallazaMainViewModel.currentDocumentStore.getCurrentDocument()
                        // Requires a current document whenever a front or back config arrives; a
                        // null one throws here.
                        if (cameraCroppingViewModel.isCaptureAllowed(currentDocumentStep!!.currentStep)) {
                            ui.setTitleRes(ResourceIds.croppedDocumentTitle)
                        } else {
                            ui.setTitleRes(ResourceIds.uncroppedDocumentTitle)
                        }
                    }

                    Step.FACE.jsonName ->
                        ui.setTitleRes(ResourceIds.faceTitle)
                }
            }

            is IdentificationStepTextViewModel.PlainText -> {
                state.setIssuingCountry(gallazaMainViewModel.identificationSession?.getUserFlowController()?.code)
            }
        }
        confirmationViewModel.titleState.value = state.uiState

        // The same countdown fills the button placeholder and sets how many ticks runButtonTimer
        // takes in the video branch.
        val countdown =
            confirmationViewModel.computeCountdown(
                state.stepName,
                gallazaMainViewModel.identificationResultsStore!!.partnerInfo,
            )

        // Face and liveness share one instruction heading; other steps use the NFC heading only
        // when the step is NFC-optional, and the document heading otherwise.
        val buttonTitle =
            when (state.stepName) {
                Step.FACE.jsonName, Step.LIVENESS.jsonName -> getString(ResourceIds.faceInstructionsTitle)
                else ->
                    if (gallazaMainViewModel.identificationResultsStore?.isNfcOptionalStep(state.stepName) == true) {
                        getString(ResourceIds.nfcInstructionsTitle)
                    } else {
                        getString(ResourceIds.documentInstructionsTitle)
                    }
            }

        val centerImageModel =
            confirmationViewModel.buildCenterImage(
                stepName = state.stepName,
                context = requireContext(),
                result = gallazaMainViewModel.identificationResultsStore!!,
                type = gallazaMainViewModel.currentDocumentStore.getCurrentDocument()!!,
            )

        val instructions =
            InstructionTextProvider.instructionsFor(
                context = requireContext(),
                stepName = state.stepName,
                zoom = gallazaMainViewModel.identificationResultsStore!!.partnerInfo.zoomLiveliness,
                isNfcOptional = gallazaMainViewModel.identificationResultsStore?.isNfcOptionalStep(
                    gallazaMainViewModel.currentStep()!!,
                ) == true,
            )

        // The placeholder becomes the countdown; for example, a countdown of 5 turns "**x**" into
        // "5".
        val updatedButtonTitles =
            OnBoardingButtonTitles(
                getString(ResourceIds.disabledButtonTitle).replace("**x**", countdown.toString()),
                getString(ResourceIds.continueButtonTitle),
            )

        val resources =
            StaticCameraOnBoardingComposeViewResources(
                title = confirmationViewModel.titleState,
                documentCenterImageUiViewModel = centerImageModel,
                instructionDescriptionsTitle = buttonTitle,
                instructionDescriptions = instructions,
                buttonTitles = updatedButtonTitles,
                continueButtonClick = { handleContinueClick() },
            )

        // Reads back the title that was just published to titleState; a null or any other subtype
        // leaves both text views unchanged.
        when (val uiTitle = resources.title.value) {
            is IdentificationStepTextViewModel.PlainText -> {
                onBoardingTitle.text = uiTitle.title
                onBoardingDescription.text = uiTitle.description
            }

            is IdentificationStepTextViewModel.IdentificationStepTextViewModelStepIsDefined -> {
                onBoardingTitle.text = getString(uiTitle.title)
                onBoardingDescription.text = getString(uiTitle.description)
            }

            else -> Unit
        }

        instructionsTitle?.text = resources.instructionDescriptionsTitle

        // Only the type of the centre model matters here; the DocumentVideo's own URI is not read,
        // because onSurfaceTextureAvailable picks the video to play.
        when (val centerImageUi = resources.documentCenterImageUiViewModel) {
            is OnBoardingCenterImageUIViewModel.DocumentImage -> {
                centerImage?.setImageDrawable(
                    ContextCompat.getDrawable(requireContext(), centerImageUi.resId),
                )
                // A still image has no countdown, so the button is enabled at once and the video
                // area is hidden.
                confirmationViewModel.buttonStateLiveData.value = ConsumableEvent(CameraOnBoardingScreenButtonState.Enabled)
                setupInstructions(state)
                centerImage?.visibility = View.VISIBLE
                videoContainer?.visibility = View.INVISIBLE
            }

            is OnBoardingCenterImageUIViewModel.DocumentVideo -> {
                // The countdown runs in the fragment's lifecycleScope and stops when the fragment
                // is destroyed; each tick writes a button state that observeConfirmationState
                // renders.
                lifecycleScope.launch {
                    val buttonTitle =
                        getString(ResourceIds.disabledButtonTitle).replace("**x**", countdown.toString())
                    runButtonTimer(
                        waitingTime = countdown,
                        b = buttonTitle,
                    )
                }

                setupInstructions(state)
                // Playback starts in onSurfaceTextureAvailable, once the texture can supply a
                // surface.
                videoTexture?.surfaceTextureListener = this
                // INVISIBLE rather than GONE, so the image and video areas keep their space in the
                // layout when swapped.
                centerImage?.visibility = View.INVISIBLE
                videoContainer?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Turns the camera session off first, then reacts through observeOnce to the liveness state.
     * Loading shows the session's loader. Ready attaches the session with this fragment as its
     * ResultCallback. Failed reports a fatal error. Any other state does nothing.
     */
    private fun observeLivenessState() {
        gallazaMainViewModel.setCameraSessionEnabled(false)
        livenessesViewModel.livenessLiveData.observeOnce(viewLifecycleOwner) {
            if (it == null) return@observeOnce
            when (it) {
                LivenessSessionState.Loading -> {
                    (activity as GallazaMainActivity).sessionConfig?.showLoading()
                }

                is LivenessSessionState.Ready -> {
                    (activity as? GallazaMainActivity)?.sessionConfig?.attach(viewLifecycleOwner, this)
                }

                is LivenessSessionState.Failed -> {
                    // Checked first because requireActivity below throws once the fragment is
                    // detached.
                    if (activity != null) {
                        // The same error key serves as the response key and, through getMessage,
                        // as the lookup for its localized text.
                        gallazaMainViewModel.reportFatalError(
                            GallazaError(
                                GallazaErrorResponse(
                                    GallazaErrorMessages.errorKey(),
                                    GallazaErrorMessages.getMessage(
                                        requireActivity(),
                                        GallazaErrorMessages.errorKey(),
                                    ),
                                ),
                                true,
                                1200,
                            ),
                        )
                    }
                }

                else -> {
                }
            }
        }
    }

    /**
     * Inflated without attaching; the fragment manager adds the view to the container.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? = inflater.inflate(LayoutRes.onBoardingFragment, container, false)

    /**
     * The handler's callbacks are removed before the player is released, so the polling runnable
     * cannot query a released player. Cancelling the animator also resets the bar to 0 through its
     * listener.
     */
    override fun onDestroy() {
        super.onDestroy()
        progressAnimator?.cancel()
        mainHandler.removeCallbacksAndMessages(null)
        mediaPlayer?.release()
        loggingUseCase?.logEvent(GallazaLoggingTypeEnum.ONBOARDING.tag, "onDestroy")
    }

    override fun onResume() {
        super.onResume()
        loggingUseCase?.logEvent(GallazaLoggingTypeEnum.ONBOARDING.tag, "onResume")
    }

    /**
     * The view models must be assigned before bindViews, which reads the main view model. The
     * observers are registered after binding because their callbacks write to the bound views.
     */
    @ExperimentalUnitApi
    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        // The liveness model is scoped to the activity, so its state is shared with the activity's
        // other screens; the confirmation model belongs to this fragment alone.
        livenessesViewModel = ViewModelProvider(requireActivity())[LivenessViewModel::class.java]
        confirmationViewModel = ViewModelProvider(this)[ConfirmationViewModel::class.java]
        gallazaMainViewModel = (activity as GallazaMainActivity).mainViewModel
        cameraCroppingViewModel = (activity as DIProvidingBaseActivity).documentViewModel
        loggingUseCase = gallazaMainViewModel.gallazaInternalLoggingHandler

        bindViews(view)
        observeTimeLeft()
        observeConfirmationState()
        observeMainState()
        setupFreemiumLogo(gallazaMainViewModel.identificationResultsStore?.partnerInfo, view)
    }

    /**
     * An error is shown only when liveness applies to the current document; Dismiss clears the
     * error, and every other state is ignored.
     */
    override fun onResult(livenessSessionResponseState: LivenessUiState) {
        if (livenessSessionResponseState is LivenessUiState.Error) {
            if (gallazaMainViewModel
                    .identificationResultsStore
                    ?.isZoomLivenessForDocument(gallazaMainViewModel.currentDocumentStore.getCurrentDocument()) == true
            ) {
                (activity as? GallazaMainActivity)?.sessionConfig?.showError(livenessSessionResponseState.code)
            }
        } else if (livenessSessionResponseState is LivenessUiState.Dismiss) {
            (activity as? GallazaMainActivity)?.sessionConfig?.dismissError()
        }
    }

    /**
     * Releases any earlier player and builds a new one for this surface. It picks the raw video in
     * the same order as startProgressAnimation, then prepares asynchronously and starts both
     * playback and the progress bar once prepared. The four caught exceptions are only logged,
     * with message and stack trace, and then neither the video nor the bar starts.
     */
    override fun onSurfaceTextureAvailable(
        surface: SurfaceTexture,
        width: Int,
        height: Int,
    ) {
        try {
            mediaPlayer?.release()
            mediaPlayer = MediaPlayer()

            val uri =
                when {
                    gallazaMainViewModel.currentStep() == Step.FACE.jsonName && gallazaMainViewModel.isCameraSessionRunning() -> {
                        Uri.parse("android.resource://${requireContext().packageName}/${RawRes.livenessInstructionVideo}")
                    }

                    gallazaMainViewModel.currentStep() == Step.FACE.jsonName -> {
                        Uri.parse("android.resource://${requireContext().packageName}/${RawRes.faceInstructionVideo}")
                    }

                    // Needs currentStep() to be non-null; a NullPointerException here is not among
                    // the caught exception types.
                    gallazaMainViewModel
                        .identificationResultsStore
                        ?.isNfcOptionalStep(gallazaMainViewModel.currentStep()!!) == true -> {
                        Uri.parse("android.resource://${requireContext().packageName}/${RawRes.nfcDocumentInstructionVideo}")
                    }

                    else -> {
                        Uri.parse("android.resource://${requireContext().packageName}/${RawRes.documentInstructionVideo}")
                    }
                }

            mediaPlayer?.run {
                setDataSource(requireContext(), uri)
                videoSurface = Surface(surface)
                setSurface(videoSurface)
                // Looping keeps the video running alongside the progress animation, which also
                // repeats forever.
                isLooping = true
                prepareAsync()
                setOnPreparedListener {
                    mediaPlayer?.start()
                    // The bar starts only once the player is prepared, so its cycle begins
                    // together with the first frame.
                    progressBar?.let { startProgressAnimation(it) }
                }
            }
        } catch (e: IllegalArgumentException) {
            loggingUseCase?.logEvent(GallazaLoggingTypeEnum.CAMERASESSION.tag, "instructionError - ${e.message}")
            loggingUseCase?.logEvent(GallazaLoggingTypeEnum.CAMERASESSION.tag, "instructionTrace - ${e.stackTraceToString()}")
        } catch (e: SecurityException) {
            loggingUseCase?.logEvent(GallazaLoggingTypeEnum.CAMERASESSION.tag, "instructionError - ${e.message}")
            loggingUseCase?.logEvent(GallazaLoggingTypeEnum.CAMERASESSION.tag, "instructionTrace - ${e.stackTraceToString()}")
        } catch (e: IllegalStateException) {
            loggingUseCase?.logEvent(GallazaLoggingTypeEnum.CAMERASESSION.tag, "instructionError - ${e.message}")
            loggingUseCase?.logEvent(GallazaLoggingTypeEnum.CAMERASESSION.tag, "instructionTrace - ${e.stackTraceToString()}")
        } catch (e: IOException) {
            loggingUseCase?.logEvent(GallazaLoggingTypeEnum.CAMERASESSION.tag, "instructionError - ${e.message}")
            loggingUseCase?.logEvent(GallazaLoggingTypeEnum.CAMERASESSION.tag, "instructionTrace - ${e.stackTraceToString()}")
        }
    }

    /**
     * Detaches the player before releasing the Surface, so the player never draws into a released
     * surface. Returning true lets the TextureView release the SurfaceTexture itself.
     */
    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        mediaPlayer?.setSurface(null)
        videoSurface?.release()
        videoSurface = null
        return true
    }

    /**
     * Size changes need no handling: the player keeps drawing into the same Surface.
     */
    override fun onSurfaceTextureSizeChanged(
        surface: SurfaceTexture,
        width: Int,
        height: Int,
    ) = Unit

    /**
     * Per-frame updates are not used.
     */
    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) = Unit

    /**
     * Hands backPressCallback to the base fragment.
     */
    override fun getBackCallback(): OnBackPressedCallback = backPressCallback

    /**
     * Turns each polled second into timer text for the current step. Face during a running camera
     * session is reported as the liveness step, so the liveness texts are shown. Requires a
     * non-null current step, because the NFC check dereferences stepName.
     */
    private fun observeTimeLeft() {
        timeLeftState.observe(
            viewLifecycleOwner,
            EventObserver { seconds: Int ->
                // A face step recorded during a running camera session shows the liveness texts
                val stepName =
                    if (gallazaMainViewModel.currentStep() == Step.FACE.jsonName && gallazaMainViewModel.isCameraSessionRunning()) {
                        Step.LIVENESS.jsonName
                    } else {
                        gallazaMainViewModel.currentStep()
                    }
                timerLabel?.text =
                    InstructionTextProvider.timerTextFor(
                        requireContext(),
                        stepName,
                        seconds,
                        gallazaMainViewModel.identificationResultsStore?.isNfcOptionalStep(stepName!!) == true,
                    )
            },
        )
    }

    /**
     * Renders the button state. Disabled turns the button off, uses the timer title and sets flat
     * disabled colours. Enabled restores the continue title and colour, turns the button on and
     * puts back the drawable background that the flat colour replaced.
     */
    private fun observeConfirmationState() {
        confirmationViewModel.buttonStateLiveData.observe(
            viewLifecycleOwner,
            EventObserver { entity ->
                if (entity is CameraOnBoardingScreenButtonState.Disabled) {
                    onBoardingContinueButton.isEnabled = false
                    onBoardingContinueButton.text = entity.timeLeftTitle
                    onBoardingContinueButton.setTextColor(
                        ContextCompat.getColor(
                            requireContext(),
                            ColorRes.disabledButtonText,
                        ),
                    )
                    onBoardingContinueButton.setBackgroundColor(
                        ContextCompat.getColor(
                            requireContext(),
                            ColorRes.disabledButtonBackground,
                        ),
                    )
                } else if (entity == CameraOnBoardingScreenButtonState.Enabled) {
                    onBoardingContinueButton.text = getString(ResourceIds.continueButtonTitle)
                    onBoardingContinueButton.setTextColor(
                        ContextCompat.getColor(
                            requireContext(),
                            ColorRes.enabledButtonText,
                        ),
                    )
                    onBoardingContinueButton.isEnabled = true
                    onBoardingContinueButton.background =
                        ContextCompat.getDrawable(
                            requireContext(),
                            DrawableRes.continueButtonBackground,
                        )
                }
            },
        )
    }

    /**
     * Emits waitingTime down to 0, with a delay before each value. For example, waitingTime 3
     * gives Disabled titles for 3, 2 and 1 and then Enabled at 0, after four delays. A negative
     * waitingTime gives an empty range, so nothing is emitted and the button keeps its current
     * state.
     */
    private suspend fun runButtonTimer(
        waitingTime: Int,
        b: String,
    ) {
        // Counts down to zero, keeping the button disabled until the last tick
        (waitingTime downTo 0).asFlow()
            .onEach { delay(ConstsOnBoardingView.cameraOnBoardingDescriptionUpdateDelay) }
            .collect { seconds ->
                if (seconds > 0) {
                    // Builds the tick's title from the template b and the remaining seconds.
                    val updatedTimerTitle: String =
                        TimerTextFormatter.format(
                            b,
                            seconds.toString(),
                        )

                    confirmationViewModel.buttonStateLiveData.value =
                        ConsumableEvent(
                            CameraOnBoardingScreenButtonState.Disabled(updatedTimerTitle),
                        )
                } else {
                    confirmationViewModel.buttonStateLiveData.value = ConsumableEvent(CameraOnBoardingScreenButtonState.Enabled)
                }
            }
    }

    /**
     * The MULTIPLE_DYNAMIC view type shows the timer card and starts position polling. Every other
     * type hides the card and fills a static instruction list.
     */
    private fun setupInstructions(state: FaceState) {
        val showCarousel = gallazaMainViewModel.gallazaSettings.gallazaUISettingsV2.gallazaOnBoardingViewTypeEnum == GallazaOnBoardingViewTypeEnum.MULTIPLE_DYNAMIC
        if (showCarousel) {
            timerCard?.visibility = View.VISIBLE
            // Publishes the video position once per second while the player exists
            val timeLeftRunnable =
                object : Runnable {
                    override fun run() {
                        // The loop reposts itself only while a player exists. If mediaPlayer is
                        // still null on the first run, polling ends and is not started again.
                        if (mediaPlayer != null) {
                            // Whole seconds by integer division; for example, a position of 4500
                            // ms is published as 4.
                            timeLeftState.value = ConsumableEvent((mediaPlayer!!.currentPosition / 1000))
                            mainHandler.postDelayed(this, 1000L)
                        }
                    }
                }
            // Runs the first poll at once, then repeats every second.
            mainHandler.post(timeLeftRunnable)
        } else {
            timerCard?.visibility = View.INVISIBLE
            // Built with the same arguments as the instructions in handleStepState, so both show
            // the same steps.
            val instructions =
                InstructionTextProvider.instructionsFor(
                    context = requireContext(),
                    stepName = state.stepName,
                    zoom = gallazaMainViewModel.identificationResultsStore!!.partnerInfo.zoomLiveliness,
                    isNfcOptional = gallazaMainViewModel.identificationResultsStore?.isNfcOptionalStep(
                        gallazaMainViewModel.currentStep()!!,
                    ) == true,
                )
            onBoardingInstructionRecyclerViewAdapter =
                InstructionStepsAdapter(
                    steps = instructions,
                )
            val layoutManager = LinearLayoutManager(activity)
            instructionsList?.adapter = onBoardingInstructionRecyclerViewAdapter
            instructionsList?.layoutManager = layoutManager
            // Nested scrolling is off and every touch is consumed, so the list only displays steps
            // and leaves scrolling to its parent.
            instructionsList?.isNestedScrollingEnabled = false
            instructionsList?.setOnTouchListener { _, _ ->
                true
            }
        }
    }
}

/**
 * The onboarding's centre picture for a step, a member of ConfirmationViewModel kept here beside
 * its one caller because it reads the session state: MULTIPLE_STATIC onboarding shows a still
 * picture (the face, or the document's icon); any other view type plays the step's instruction
 * video.
 */
private fun ConfirmationViewModel.buildCenterImage(
    stepName: String,
    context: Context,
    result: SessionState,
    type: IdentificationFlow,
): OnBoardingCenterImageUIViewModel {
    // Liveness counts as a face step for both the picture and the video choice.
    val isFace = stepName == Step.FACE.jsonName || stepName == Step.LIVENESS.jsonName
    // The static view type returns a still picture early, so no video or countdown is built.
    if (result.gallazaSettings.gallazaUISettingsV2.gallazaOnBoardingViewTypeEnum == GallazaOnBoardingViewTypeEnum.MULTIPLE_STATIC) {
        return OnBoardingCenterImageUIViewModel.DocumentImage(
            if (isFace) DrawableRes.onBoardingFaceImage else DocumentTypeMapper.iconResId(type.documentTypeData.type)
        )
    }
    val isNfcOptional = result.isNfcOptionalStep(stepName)
    // Chooses the liveness video from the partner liveness flag, the face video for other face
    // steps, then the NFC or document video.
    val video = when {
        isFace && result.partnerInfo.zoomLiveliness -> RawRes.livenessInstructionVideo
        isFace -> RawRes.faceInstructionVideo
        isNfcOptional -> RawRes.nfcDocumentInstructionVideo
        else -> RawRes.documentInstructionVideo
    }
    // The countdown is computed the same way as in handleStepState, with the same step and partner
    // info.
    return OnBoardingCenterImageUIViewModel.DocumentVideo(
        Uri.parse("android.resource://${context.packageName}/$video"),
        computeCountdown(stepName, result.partnerInfo),
        stepName,
        isNfcOptional,
    )
}
