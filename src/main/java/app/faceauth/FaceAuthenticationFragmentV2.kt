/*
 * Shows the face-authentication instruction screen: a title and description, an instruction video
 * looping on a TextureView with a progress bar, either a static list of steps or a per-second
 * countdown card, and a continue button that stays disabled while a countdown runs. onViewCreated
 * takes the view models from the hosting activity, finds the views, wires listeners and LiveData
 * observers, then calls setupView to pick the text, start the button timer and register for the
 * video surface. Button state goes through the view model's buttonStateEvent: runButtonTimer
 * writes Disabled or Enabled and observeButtonState draws it. Continue either attaches this
 * fragment as the activity's result callback (active liveness) or fires faceMatchEvent (face
 * matching).
 */
package app.faceauth

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.LayoutInflater
import android.view.MotionEvent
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
import androidx.cardview.widget.CardView
import androidx.compose.ui.unit.ExperimentalUnitApi
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ids.ColorRes
import app.ids.DrawableRes
import app.ids.LayoutRes
import app.ids.RawRes
import app.ids.ResourceIdTable
import app.ids.ResourceIds
import app.gallaza.flow.GallazaMainViewModel
import app.lifecycle.ConsumableEvent
import app.lifecycle.EventObserver
import app.text.formatTimeLeftTitle
import app.ui.setOnSingleClickListener
import app.ui.steps.InstructionStepsAdapter
import app.ui2.TitleTextBuilder
import com.gallaza.gallazaSdk.api.logging.GallazaLoggingTypeEnum
import com.gallaza.gallazaSdk.api.models.GallazaOnBoardingViewTypeEnum
import com.gallaza.gallazaSdk.api.response.FaceAuthenticationStatus
import com.gallaza.gallazaSdk.api.ui.StaticCameraOnBoardingComposeViewResources
import com.gallaza.gallazaSdk.faceauthentication.domain.models.FaceAuthenticationMethod
import com.gallaza.gallazaSdk.features.confirmation.consts.ConstsOnBoardingView
import com.gallaza.gallazaSdk.features.confirmation.ui.state.CameraOnBoardingScreenButtonState
import com.gallaza.gallazaSdk.features.confirmation.ui.uiviewmodel.OnBoardingButtonTitles
import com.gallaza.gallazaSdk.features.confirmation.ui.uiviewmodel.OnBoardingCenterImageUIViewModel
import com.gallaza.gallazaSdk.idenfycore.models.documentTypeData.Step
import com.gallaza.gallazaSdk.logging.domain.GallazaInternalLoggingHandlerUseCase
import com.gallaza.gallazaSdk.faceauthentication.view.FaceAuthenticationActivity as FaceAuthActivity
import faceauth.viewmodel.FaceAuthViewModel
import java.io.IOException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import partnerfragment.PartnerInfoFragment
import callbacks.ResultCallback
import liveness.LivenessUiState
import app.ui.FaceAuthUiState
import app.ui.steps.StepTextProvider

/**
 * Hosted only by FaceAuthActivity, since every activity lookup here is a hard cast that throws
 * ClassCastException under any other host. It acts as the ResultCallback for liveness session
 * states and as its own TextureView surface listener.
 */
@ExperimentalUnitApi
class FaceAuthenticationFragmentV2 : PartnerInfoFragment(), ResultCallback, TextureView.SurfaceTextureListener {

    // region ViewModels
    private lateinit var gallazaMainViewModel: GallazaMainViewModel
    /**
     * Taken from the activity's livenessConfig, not created through a ViewModelProvider, so it
     * lives as long as the activity holds it.
     */
    private lateinit var faceAuthenticationViewModel: FaceAuthViewModel
    /**
     * Nullable, so every log call is a safe call and is skipped when the main view model supplies
     * no handler.
     */
    private var loggingUseCase: GallazaInternalLoggingHandlerUseCase? = null
    // endregion

    // region Adapters
    private lateinit var onBoardingInstructionRecyclerViewAdapter: InstructionStepsAdapter
    // endregion

    // region Views
    private lateinit var backButton: ImageView
    /**
     * Only ever made visible, in setupViews when language selection is enabled. Otherwise it keeps
     * the layout's own visibility.
     */
    private var helpButton: ImageView? = null
    private lateinit var onBoardingTitle: TextView
    private lateinit var onBoardingDescription: TextView
    /**
     * This and the other nullable views come from findViewById, so a layout without them simply
     * skips the safe calls that touch them.
     */
    private var instructionTitle: TextView? = null
    private var instructionRecyclerView: RecyclerView? = null
    private lateinit var onBoardingContinueButton: Button
    // endregion

    // region Video Components
    private var videoTextureView: TextureView? = null
    /**
     * Recreated each time the video surface becomes available. It is released when that surface is
     * destroyed and again in onDestroy.
     */
    private var mediaPlayer: MediaPlayer? = null
    private var placeholderImage: ImageView? = null
    private var progressBar: ProgressBar? = null
    /**
     * Kept so onDestroy can cancel the endless progress loop.
     */
    private var progressAnimator: ObjectAnimator? = null
    // endregion

    // region Other Components
    private var contentLayout: ConstraintLayout? = null
    private var timerCard: CardView? = null
    private var countdownText: TextView? = null
    // endregion

    // region LiveData
    private val countdownLiveData = MutableLiveData<ConsumableEvent<Int>>()
    // endregion

    // region Handlers
    val uiHandler = Handler(Looper.getMainLooper())
    // endregion

    override fun getBackCallback(): OnBackPressedCallback = backPressedCallback

    /**
     * Enabled from the start, so system back takes the same path as the on-screen back button.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        @SuppressLint("LongLogTag")
        override fun handleOnBackPressed() {
            handleBackClick()
        }
    }

    /**
     * Inflated without attaching to the container. The views are looked up later in initViews.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(LayoutRes.faceAuthenticationFragmentV2, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Reads the activity twice through the same cast. Each lookup throws if the host is not
        // FaceAuthActivity.
        val activity = requireActivity() as FaceAuthActivity
        gallazaMainViewModel = activity.mainViewModel
        faceAuthenticationViewModel = (requireActivity() as FaceAuthActivity).livenessConfig
        loggingUseCase = gallazaMainViewModel.gallazaInternalLoggingHandler

        // Observing through viewLifecycleOwner is allowed from onViewCreated on. LiveData delivers
        // only once that owner is started, so a pending failure event lands after initViews has
        // filled the lateinit views.
        observeFaceAuthResult()
        initViews(view)
        setupViews()
        setupClickListeners()
        observeButtonState()
        observeCountdown()
        // Must follow initViews and observeButtonState because it writes the lateinit views and
        // starts the timer whose events observeButtonState draws.
        setupView()

        // Set back button icon
        backButton.setImageResource(DrawableRes.backButtonIcon)
    }

    private fun initViews(view: View) {
        helpButton = view.findViewById(ResourceIdTable.helpButton)
        backButton = view.findViewById(ResourceIdTable.commonBackButton)
        onBoardingTitle = view.findViewById(ResourceIdTable.commonInformationTitle)
        onBoardingDescription = view.findViewById(ResourceIdTable.commonInformationDescription)
        instructionRecyclerView = view.findViewById(ResourceIdTable.instructionRecyclerView)
        onBoardingContinueButton = view.findViewById(ResourceIdTable.beginIdentificationButton)
        videoTextureView = view.findViewById(ResourceIdTable.instructionVideoTextureView)
        instructionTitle = view.findViewById(ResourceIdTable.instructionDescriptionsTitle)
        placeholderImage = view.findViewById(ResourceIdTable.instructionPlaceholderImage)
        progressBar = view.findViewById(ResourceIdTable.instructionProgressBar)
        countdownText = view.findViewById(ResourceIdTable.instructionCountdownText)
        timerCard = view.findViewById(ResourceIdTable.instructionTimerCard)
        contentLayout = view.findViewById(ResourceIdTable.instructionContentLayout)
    }

    private fun setupViews() {
        if (gallazaMainViewModel.isLanguageSelectionEnabled()) {
            helpButton?.visibility = View.VISIBLE
        }

        // Until the timer's first tick, the disabled title is shown with its **x** seconds
        // placeholder removed rather than filled in.
        onBoardingContinueButton.text = getString(ResourceIds.disabledButtonTitleV2).replace("**x**", "")
    }

    private fun setupClickListeners() {
        backButton.setOnSingleClickListener {
            handleBackClick()
        }

        onBoardingContinueButton.setOnSingleClickListener {
            handleContinueStatic()
        }

        helpButton?.setOnSingleClickListener {
            // Only raises livenessEvent on the shared view model; the help screen itself is
            // handled by whoever observes it.
            faceAuthenticationViewModel.livenessEvent.value = ConsumableEvent(true)
        }
    }

    /**
     * Maps session states to the activity's sessionConfig: Error shows the error for its code and
     * Dismiss clears it. Loading, Idle and Other change nothing. If the fragment is detached, the
     * cast yields null and nothing happens.
     */
    override fun onResult(livenessSessionResponseState: LivenessUiState) {
        val isShowError = livenessSessionResponseState is LivenessUiState.Error
        val activity = (activity as? FaceAuthActivity)
        when {
            isShowError -> {
                activity?.sessionConfig?.showError(livenessSessionResponseState.code)
            }

            livenessSessionResponseState is LivenessUiState.Dismiss -> {
                activity?.sessionConfig?.dismissError()
            }

            livenessSessionResponseState is LivenessUiState.Loading || livenessSessionResponseState is LivenessUiState.Idle -> {
            }

            livenessSessionResponseState is LivenessUiState.Other -> {
            }
        }
    }

    /**
     * Any previous player is released first, so a surface that becomes available again never
     * leaves two players rendering. The video is addressed as an android.resource URI built from
     * the package name and the raw id chosen by getInstructionVideoRes, then prepared
     * asynchronously and looped.
     */
    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        try {
            mediaPlayer?.release()
            mediaPlayer = MediaPlayer()
            val videoUri = Uri.parse("android.resource://${requireContext().packageName}/${getInstructionVideoRes()}")
            mediaPlayer?.setDataSource(requireContext(), videoUri)
            mediaPlayer?.setSurface(Surface(surface))
            mediaPlayer?.isLooping = true
            mediaPlayer?.prepareAsync()

            mediaPlayer?.setOnPreparedListener {
                startVideoOnPrepared(it)
            }
        } catch (e: IllegalArgumentException) {
            loggingUseCase?.logEvent(
                GallazaLoggingTypeEnum.CAMERASESSION.tag,
                "instructionError - " + e.message
            )
            loggingUseCase?.logEvent(
                GallazaLoggingTypeEnum.CAMERASESSION.tag,
                "instructionTrace - " + e.stackTraceToString()
            )
        } catch (e: SecurityException) {
            loggingUseCase?.logEvent(
                GallazaLoggingTypeEnum.CAMERASESSION.tag,
                "instructionError - " + e.message
            )
            loggingUseCase?.logEvent(
                GallazaLoggingTypeEnum.CAMERASESSION.tag,
                "instructionTrace - " + e.stackTraceToString()
            )
        } catch (e: IllegalStateException) {
            loggingUseCase?.logEvent(
                GallazaLoggingTypeEnum.CAMERASESSION.tag,
                "instructionError - " + e.message
            )
            loggingUseCase?.logEvent(
                GallazaLoggingTypeEnum.CAMERASESSION.tag,
                "instructionTrace - " + e.stackTraceToString()
            )
        } catch (e: IOException) {
            loggingUseCase?.logEvent(
                GallazaLoggingTypeEnum.CAMERASESSION.tag,
                "instructionError - " + e.message
            )
            loggingUseCase?.logEvent(
                GallazaLoggingTypeEnum.CAMERASESSION.tag,
                "instructionTrace - " + e.stackTraceToString()
            )
        }
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
    }

    /**
     * The player is released before returning true, which tells TextureView it may release the
     * SurfaceTexture itself, so nothing keeps drawing into a dead surface.
     */
    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        mediaPlayer?.release()
        mediaPlayer = null
        return true
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
    }

    private fun handleBackClick() {
        finishFlow()
    }

    /**
     * Active liveness only attaches the result observer and waits for session states. Face
     * matching fires faceMatchEvent for the activity to act on, and any other method makes
     * continue do nothing.
     */
    private fun handleContinueClick() {
        val faceAuthInfo = faceAuthenticationViewModel.faceAuthenticationInfoStore
        when (faceAuthInfo.method) {
            FaceAuthenticationMethod.ACTIVE_LIVENESS -> {
                registerResultObserver()
            }

            FaceAuthenticationMethod.FACE_MATCHING -> {
                faceAuthenticationViewModel.faceMatchEvent.value = ConsumableEvent(true)
            }

            else -> {}
        }
    }

    /**
     * Active liveness gets the liveness video. Every other method, face matching included, gets
     * the face video.
     */
    private fun getInstructionVideoRes() = when {
        faceAuthenticationViewModel.faceAuthenticationInfoStore.method == FaceAuthenticationMethod.ACTIVE_LIVENESS -> {
            RawRes.livenessInstructionVideo
        }

        else -> RawRes.faceInstructionVideo
    }

    /**
     * A stored error selects a Text state with a built title and the failure description.
     * Otherwise a Resource state holding string ids is used, which the branch below resolves with
     * getString.
     */
    private fun setupView() {
        val uiState = faceAuthenticationViewModel.uiState
        if (faceAuthenticationViewModel.faceAuthenticationInfoStore.error != null) {
            uiState.value = FaceAuthUiState.Text(
                TitleTextBuilder.buildTitleText(requireContext(), gallazaMainViewModel),
                getString(ResourceIds.resultsFailedDescription)
            )
        } else {
            uiState.value = FaceAuthUiState.Resource(ResourceIds.faceAuthenticationTitle, ResourceIds.faceAuthenticationDescription)
        }

        val waitingTime = ConstsOnBoardingView.cameraOnBoardingLivenessWaitingDuration
        val description = getString(ResourceIds.faceInstructionsTitle)
        val isLivenessStep =
            faceAuthenticationViewModel.faceAuthenticationInfoStore.method == FaceAuthenticationMethod.ACTIVE_LIVENESS

        // Bundles a copy of the current state, the video descriptor, the step instructions, the
        // two button titles and the continue action. Of these, instructionDescriptionsTitle is
        // what fills the instruction title below.
        val payLoad = StaticCameraOnBoardingComposeViewResources(
            MutableLiveData(uiState.value),
            OnBoardingCenterImageUIViewModel.DocumentVideo(
                Uri.parse("android.resource://${requireContext().packageName}/${getInstructionVideoRes()}"),
                ConstsOnBoardingView.cameraOnBoardingLivenessWaitingDuration,
                if (isLivenessStep) Step.LIVENESS.jsonName else "FACE",
                false
            ),
            description,
            StepTextProvider.stepInstructions(
                requireContext(),
                Step.FACE.jsonName,
                isLivenessStep,
                false
            ),
            OnBoardingButtonTitles(
                getString(ResourceIds.disabledButtonTitleV2).replace("**x**", waitingTime.toString()),
                getString(ResourceIds.continueButtonTitleV2)
            ),
            {
                handleContinueStatic()
            }
        )

        // A FAILED callback result overrides whatever uiState was chosen above with the failure
        // text. In that case the instruction title is also left untouched.
        if (faceAuthenticationViewModel.storeFaceAuthenticationCallbackStatusImpl.result.faceAuthenticationStatus == FaceAuthenticationStatus.FAILED) {
            showFailedResultStatic()
        } else {
            when (val state = faceAuthenticationViewModel.uiState.value) {
                is FaceAuthUiState.Text -> {
                    onBoardingTitle.text = state.title
                    onBoardingDescription.text = state.description
                }
                is FaceAuthUiState.Resource -> {
                    onBoardingTitle.text = getString(state.title)
                    onBoardingDescription.text = getString(state.description)
                }
                is FaceAuthUiState.Idle -> {
                }
            }
            instructionTitle?.text = payLoad.instructionDescriptionsTitle
        }

        // Runs on the fragment's lifecycleScope rather than the view's, and ticks waitingTime + 1
        // times before enabling the button.
        lifecycleScope.launch {
            runButtonTimer(
                waitingTime,
                getString(ResourceIds.disabledButtonTitleV2).replace("**x**", waitingTime.toString())
            )
        }

        setupInstructions()

        // Set up video
        videoTextureView?.surfaceTextureListener = this
        placeholderImage?.visibility = View.INVISIBLE
        contentLayout?.visibility = View.VISIBLE
    }

    /**
     * Cancelling the animator stops its endless loop. Clearing the handler with a null token
     * removes every pending post, which ends the self-reposting countdown runnable from
     * setupInstructions.
     */
    override fun onDestroy() {
        super.onDestroy()
        progressAnimator?.cancel()
        uiHandler.removeCallbacksAndMessages(null)
        mediaPlayer?.release()
        loggingUseCase?.logEvent(
            GallazaLoggingTypeEnum.FACEAUTHENTICATION.tag,
            "Intial - onDestroy"
        )
    }

    /**
     * Lets the activity's session config drop anything tied to this view's lifecycle, such as the
     * observer attached by registerResultObserver.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        (requireActivity() as FaceAuthActivity).sessionConfig?.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        loggingUseCase?.logEvent(
            GallazaLoggingTypeEnum.FACEAUTHENTICATION.tag,
            "Initial - onResume"
        )
    }

    /**
     * The MULTIPLE_DYNAMIC onboarding type shows the timer card and a per-second countdown driven
     * by video position. Every other type shows a static, non-interactive list of the face or
     * liveness steps.
     */
    private fun setupInstructions() {
        if (gallazaMainViewModel.gallazaSettings.gallazaUISettingsV2.gallazaOnBoardingViewTypeEnum == GallazaOnBoardingViewTypeEnum.MULTIPLE_DYNAMIC) {
            timerCard?.visibility = View.VISIBLE
            // Start updating the countdown
            uiHandler.post(object : Runnable {
                override fun run() {
                    // Publishes the playback position in whole seconds, e.g. a position of 4350 ms
                    // becomes 4. Nothing is published while no player exists.
                    mediaPlayer?.let {
                        countdownLiveData.setValue(
                            ConsumableEvent(
                                it.currentPosition / 1000
                            )
                        )
                    }
                    // Reposts itself every second unconditionally. Only the handler clearing in
                    // onDestroy stops it.
                    uiHandler.postDelayed(this, 1000)
                }
            })
        } else {
            timerCard?.visibility = View.INVISIBLE
            val isLivenessStep =
                faceAuthenticationViewModel.faceAuthenticationInfoStore.method == FaceAuthenticationMethod.ACTIVE_LIVENESS
            onBoardingInstructionRecyclerViewAdapter = InstructionStepsAdapter(
                StepTextProvider.stepInstructions(
                    requireContext(),
                    Step.FACE.jsonName,
                    isLivenessStep,
                    false
                )
            )

            instructionRecyclerView?.adapter = onBoardingInstructionRecyclerViewAdapter

            val layoutManager = LinearLayoutManager(activity)
            instructionRecyclerView?.layoutManager = layoutManager

            instructionRecyclerView?.isNestedScrollingEnabled = false

            // Swallows all touches so the list neither scrolls nor reacts; nested scrolling is
            // already off.
            instructionRecyclerView?.setOnTouchListener { v, event ->
                consumeTouch(v, event)
            }
        }
    }

    /**
     * Starts the fragment's current player and, if a progress bar exists, its looping progress
     * animation alongside the video.
     */
    private fun startVideoOnPrepared(mediaPlayer: MediaPlayer) {
        this.mediaPlayer?.start()
        this.progressBar?.let { progressBar -> startProgressAnimation(progressBar) }
    }

    /**
     * Divides by the system animator duration scale because animators multiply their duration by
     * it. At a scale of 0.5 the duration becomes 13000 ms, which still plays in 6500 ms of wall
     * time.
     */
    private fun startProgressAnimation(progressBar: ProgressBar) {
        val durationScale = Settings.Global.getFloat(
            requireContext().contentResolver,
            Settings.Global.ANIMATOR_DURATION_SCALE,
            1.0f
        )

        progressAnimator = ObjectAnimator.ofInt(progressBar, "progress", 0, 10000)
        progressAnimator?.duration = (6500 / durationScale).toLong()
        progressAnimator?.interpolator = LinearInterpolator()
        // Repeats forever, so onAnimationEnd runs only when the animator is stopped, such as by
        // the cancel in onDestroy, and then resets the bar to 0.
        progressAnimator?.repeatCount = ValueAnimator.INFINITE
        progressAnimator?.repeatMode = ValueAnimator.RESTART

        progressAnimator?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationEnd(animation: Animator) {
                // The animated setProgress overload exists only from API 24 (N); older versions
                // set progress directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    progressBar.setProgress(0, true)
                } else {
                    progressBar.progress = 0
                }
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationStart(animation: Animator) {}
        })
        progressAnimator?.start()
    }

    /**
     * Emits waitingTime down to 0, each value after the update delay. With waitingTime 3, the
     * button shows Disabled for 3, 2 and 1, then Enabled at 0. Only the first character of the
     * number goes into the title, so 12 would show as '1'.
     */
    private suspend fun runButtonTimer(waitingTime: Int, buttonTitle: String) {
        (waitingTime downTo 0)
            .asFlow()
            .onEach {
                delay(ConstsOnBoardingView.cameraOnBoardingDescriptionUpdateDelay)
            }
            .collect {
                if (it > 0) {
                    faceAuthenticationViewModel.buttonStateEvent.value = ConsumableEvent(
                        CameraOnBoardingScreenButtonState.Disabled(timeLeftTitle = formatTimeLeftTitle(buttonTitle, it.toString().toCharArray()[0]))
                    )
                } else {
                    faceAuthenticationViewModel.buttonStateEvent.value =
                        ConsumableEvent(CameraOnBoardingScreenButtonState.Enabled)
                }
            }
    }

    // region View Functionality
    // Consumes every touch on the instruction list
    private fun consumeTouch(view: View, event: MotionEvent) = true

    /**
     * Shared entry for the button and the payload's continue action.
     */
    private fun handleContinueStatic() {
        handleContinueClick()
    }

    private fun showFailedResultStatic() {
        showFailedResult()
    }

    /**
     * Writes the failure text both into uiState and straight into the title and description views,
     * so the screen is correct even without a uiState observer.
     */
    private fun showFailedResult() {
        val uiState = faceAuthenticationViewModel.uiState
        uiState.value = FaceAuthUiState.Text(
            TitleTextBuilder.buildTitleText(requireContext(), gallazaMainViewModel),
            getString(ResourceIds.resultsFailedDescription)
        )

        onBoardingTitle.text =
            TitleTextBuilder.buildTitleText(requireContext(), gallazaMainViewModel)
        onBoardingDescription.text = getString(ResourceIds.resultsFailedDescription)
    }

    /**
     * Registers this fragment as the session's ResultCallback for the view's lifetime, and later
     * session states arrive in onResult.
     */
    private fun registerResultObserver() {
        (requireActivity() as FaceAuthActivity).sessionConfig?.attach(
            viewLifecycleOwner,
            this
        )
    }

    /**
     * Only a true event switches the screen to the failure text; false is ignored.
     */
    private fun observeFaceAuthResult() {
        faceAuthenticationViewModel.onBoardingEvent.observe(viewLifecycleOwner, EventObserver {
            if (it) {
                showFailedResultStatic()
            }
        })
    }

    /**
     * Disabled locks the button, shows the time-left title and paints flat disabled colours.
     * Enabled restores the continue title, the text colour and the drawable background.
     */
    private fun observeButtonState() {
        faceAuthenticationViewModel.buttonStateEvent.observe(viewLifecycleOwner, EventObserver {
            when (it) {
                is CameraOnBoardingScreenButtonState.Disabled -> {
                    onBoardingContinueButton.isEnabled = false
                    onBoardingContinueButton.text = it.timeLeftTitle
                    onBoardingContinueButton.setTextColor(
                        ContextCompat.getColor(
                            requireContext(),
                            ColorRes.disabledButtonText
                        )
                    )
                    onBoardingContinueButton.setBackgroundColor(
                        ContextCompat.getColor(
                            requireContext(),
                            ColorRes.disabledButtonBackground
                        )
                    )
                }

                CameraOnBoardingScreenButtonState.Enabled -> {
                    onBoardingContinueButton.text = getString(ResourceIds.continueButtonTitleV2)
                    onBoardingContinueButton.setTextColor(
                        ContextCompat.getColor(
                            requireContext(),
                            ColorRes.enabledButtonText
                        )
                    )
                    onBoardingContinueButton.isEnabled = true
                    onBoardingContinueButton.background = ContextCompat.getDrawable(
                        requireContext(),
                        DrawableRes.enabledButtonBackground
                    )
                }
            }
        })
    }

    /**
     * Each published second is turned into a step title for liveness or face, matching the method
     * chosen for the video.
     */
    private fun observeCountdown() {
        countdownLiveData.observe(viewLifecycleOwner, EventObserver {
            val step = if (faceAuthenticationViewModel.faceAuthenticationInfoStore.method == FaceAuthenticationMethod.ACTIVE_LIVENESS) {
                Step.LIVENESS
            } else {
                Step.FACE
            }
            countdownText?.text = StepTextProvider.stepTitle(requireContext(), step.jsonName, it, false)
        })
    }

    /**
     * Leaves through the activity's navigator rather than popping this fragment directly.
     */
    private fun finishFlow() {
        val activity = requireActivity() as FaceAuthActivity
        activity.navigator.navigateBack()
    }
    // endregion
}
