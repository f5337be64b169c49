/*
 * Runs the face capture screen: it finds its views, enables or disables the capture button, and
 * gives feedback on where the user's face is. onCreateView inflates the layout and binds the
 * lateinit view fields, so it must run before onViewCreated, which sets up the click listeners and
 * the LiveData observers. Face detection results from the base class reach onFaceDetected. That
 * method switches the oval overlay, the status icon, the title styling and whether capture is
 * enabled. The back gesture and the back button both go through exitFlow, which picks close,
 * provider selection or back navigation from the session's back action. Detach releases the camera
 * and clears the pending messages on all three handlers.
 */
package app.facecamera

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.AppCompatImageView
import androidx.camera.core.CameraSelector
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.view.OneShotPreDrawListener
import androidx.core.view.ViewCompat
import androidx.core.widget.ImageViewCompat
import com.google.android.material.appbar.AppBarLayout
import com.gallaza.gallazaSdk.api.logging.GallazaLoggingTypeEnum
import com.gallaza.gallazaSdk.camerasession.commoncamerasession.domain.model.event.HandleBackActionFromCameraSessionEnum
import com.gallaza.gallazaSdk.camerasession.facecamerasession.ui.uiviewmodels.FaceDetectionResultModel
import com.gallaza.gallazaSdk.core.presentation.view.DIProvidingBaseActivity
import com.gallaza.gallazaSdk.idenfycore.models.documentTypeData.Step
import com.gallaza.gallazaSdk.idenfycore.presentation.models.InstructionEnum
import com.gallaza.gallazaSdk.uicomponents.GallaZaTextView
import app.documentstate.FaceState
import app.camera.view.DensityUtils
import app.cropping.ButtonState
import app.ids.ColorRes
import app.ids.DrawableRes
import app.ids.LayoutRes
import app.ids.ResourceIdTable
import app.ids.ResourceIds
import app.instructions.InstructionDialog
import app.lifecycle.ConsumableEvent
import logging.Logger
import app.ui.setOnSingleClickListener

open class FaceCameraFragment2 : FaceCameraFragment() {

    /**
     * Created already enabled, so it handles every back press while the fragment owns it. It goes
     * to the same exitFlow path as the on-screen back button.
     */
    private val backCallback =
        object : OnBackPressedCallback(true) {
            @SuppressLint("LongLogTag")
            override fun handleOnBackPressed() {
                exitFlow()
            }
        }

    /**
     * Gives the base class the single shared callback instance, so registration and exitFlow stay
     * tied to one object.
     */
    override fun getBackCallback(): OnBackPressedCallback = backCallback

    /**
     * Stays null unless addLogoView decides the logo should be shown.
     */
    private var logoImage: ImageView? = null

    private fun addLogoView() {
        // The logo appears only when both the results store and its partner info exist and the
        // partner is not white-labeled. A missing store or missing partner info also hides it.
        val stateStore = mainViewModel.identificationResultsStore
        val partnerInformation = stateStore?.partnerInfo

        val shouldShowLogo =
            !(
                stateStore == null ||
                    partnerInformation == null ||
                    partnerInformation.isSdkWhiteLabeled
            )

        if (shouldShowLogo) {
            logoImage =
                ImageView(requireContext()).apply {
                    setImageResource(DrawableRes.logo)
                }

            // A null view means the fragment has no view hierarchy, so no logo is added.
            val eView = view
            if (eView != null) {
                // Positioning depends on measuredHeight. If the root has not been laid out yet, or
                // a new layout is pending, the work waits for the next layout pass.
                if (!(ViewCompat.isLaidOut(eView) && !eView.isLayoutRequested)) {
                    eView.addOnLayoutChangeListener(
                        object : View.OnLayoutChangeListener {
                            override fun onLayoutChange(
                                v: View,
                                left: Int,
                                top: Int,
                                right: Int,
                                bottom: Int,
                                oldLeft: Int,
                                oldTop: Int,
                                oldRight: Int,
                                oldBottom: Int,
                            ) {
                                // The listener removes itself first, so the logo is added exactly
                                // once and not again on every later layout change.
                                v.removeOnLayoutChangeListener(this)

                                val mLayoutParams =
                                    LinearLayout.LayoutParams(
                                        DensityUtils.dpToPx(100),
                                        DensityUtils.dpToPx(50),
                                    )

                                // The logo is placed near the bottom. For a measured height of
                                // 2000 px, the top margin is 1700 px minus the pixel value of 58
                                // dp. The left margin is 8 dp.
                                val margin = (v.measuredHeight * 0.85).toInt() - DensityUtils.dpToPx(58)
                                mLayoutParams.setMargins(DensityUtils.dpToPx(8), margin, 0, 0)
                                logoImage?.layoutParams = mLayoutParams
                                // An alpha of 130 out of 255 draws the logo about half transparent
                                // over the preview.
                                logoImage?.setImageAlpha(130)
                                rootLayout.addView(logoImage)
                            }
                        },
                    )
                } else {
                    // The view is already measured, so the same 100x50 dp params and margins are
                    // applied at once.
                    val mLayoutParams =
                        LinearLayout.LayoutParams(
                            DensityUtils.dpToPx(100),
                            DensityUtils.dpToPx(50),
                        )
                    val margin = (eView.measuredHeight * 0.85).toInt() - DensityUtils.dpToPx(58)
                    mLayoutParams.setMargins(DensityUtils.dpToPx(8), margin, 0, 0)
                    logoImage?.layoutParams = mLayoutParams
                    logoImage?.setImageAlpha(130)
                    rootLayout.addView(logoImage)
                }
            }
        }
    }

    /**
     * Observes the capture button state and the loading visibility.
     */
    private fun observeViewModels() {
        // Both observers are bound to viewLifecycleOwner, so they stop when the view is destroyed,
        // even if the fragment lives on.
        croppingViewModel.getButtonsState().observe(viewLifecycleOwner) { buttonState: ButtonState? ->
            onDocumentStateChanged(buttonState)
        }
        mainViewModel.uploadEnabled.observe(
            viewLifecycleOwner,
        ) { b1: Boolean? ->
            if (b1 != null) uploadImageButtonV2.setEnabled(b1)
        }
    }

    private fun onDocumentStateChanged(state: ButtonState?) {
        // Null button states are skipped, leaving the current tint and enabled state unchanged.
        if (state == null) return

        if (state.isEnabled) {
            takePhotoFabV2.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(requireContext(), ColorRes.takePhotoBackgroundActive)))
        } else {
            takePhotoFabV2.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(requireContext(), ColorRes.takePhotoBackgroundInactive)))
        }

        // The same active or inactive colour is used both as the separate icon's tint and as a
        // colour filter on the button itself.
        val color = if (state.isEnabled) ColorRes.takePhotoIconActive else ColorRes.takePhotoIconInactive
        tintIcon(takePhotoFabIconV2, color)
        takePhotoFabV2.setColorFilter(ContextCompat.getColor(requireContext(), color))

        // When NFC is required, capture stays disabled and the icon is dimmed whatever the button
        // state says. Otherwise the button follows state.isEnabled.
        if (mainViewModel.isNfcRequired) {
            takePhotoFabV2.setEnabled(false)
            takePhotoFabIconV2.setAlpha(0.5f)
        } else {
            takePhotoFabV2.setEnabled(state.isEnabled)
        }
    }

    private lateinit var rootLayout: CoordinatorLayout

    private lateinit var uploadImageButtonV2: AppCompatImageView
    private lateinit var documentTitleV2: TextView

    private lateinit var bottomActionButtonsV2: View
    private lateinit var gallazaMainRootAppBarV2: AppBarLayout
    private lateinit var instructionDialogButton: ImageView
    /**
     * Nullable because the layout may lack this view; it is used as the lens-switch button.
     */
    private var overlayButton: AppCompatImageView? = null

    private fun setupCaptureButtons() {
        // Tapping capture resets the button to its inactive look before asking the base class to
        // start the camera.
        takePhotoFabV2.setOnSingleClickListener {
            resetCaptureButton()
        }

        uploadImageButtonV2.setOnSingleClickListener {
            // Clears any earlier captured bitmap and drops pending preview work before switching
            // to picking an image from storage.
            mainViewModel.cameraUIParametersStore.clearBitmapPhoto()

            previewHandler.removeCallbacksAndMessages(null)
            // Without an attached activity the pick is skipped. The cast to
            // DIProvidingBaseActivity throws if the host is any other activity type.
            if (activity != null) {
                mainViewModel.setPhotoUploadEnabled(false)
                mainViewModel.setSaveFragments(true)
                (activity as DIProvidingBaseActivity).cameraPreviewHolder.setActive(false)
                mainViewModel.cacheStore?.pickImage(activity, 103)
            }
        }
    }

    /**
     * Does nothing when detached. The lens-switch button is shown first, then hidden again for
     * face authentication or required face recognition, so the last rule wins.
     */
    private fun updateUploadVisibility(faceState: FaceState) {
        if (activity == null) return

        overlayButton?.setVisibility(View.VISIBLE)
        if (
            mainViewModel.gallazaSettings.faceAuthenticationInitialization.isFaceAuthentication() || mainViewModel.isFaceRecognitionRequired
        ) {
            overlayButton?.setVisibility(View.GONE)
        }

        // Upload visibility comes only from the emitted FaceState.
        if (faceState.uploadVisible) {
            uploadImageButtonV2.setVisibility(View.VISIBLE)
        } else {
            uploadImageButtonV2.setVisibility(View.GONE)
        }
    }

    /**
     * Nullable because the layout may lack this view, so every use goes through a safe call.
     */
    private var faceStatusIcon: ImageView? = null

    private fun setTitleTexts() {
        // titleText is nullable and is only looked up in observeDocumentState, so this call does
        // nothing if it has not been found yet.
        titleText?.setText(getString(ResourceIds.faceCameraDefaultTitle))
        documentTitleV2.setText(getString(ResourceIds.faceCameraDocumentTitle))
    }

    private fun applyPreviewWidth() {
        // Waits for the overlay's first pre-draw, when its measured height is known, to set its
        // width. The listener is one-shot, so it runs only once.
        val previewOverlay = overlayImageView
        if (previewOverlay != null) {
            OneShotPreDrawListener.add(previewOverlay, ViewWidthRunnable(previewOverlay))
        }
    }

    /**
     * Sets the view's width to 70% of its measured height.
     */
    class ViewWidthRunnable(
        private val view: View,
    ) : Runnable {
        /**
         * For a measured height of 500 px, the width becomes 350 px, giving an oval with a 7:10
         * width-to-height ratio. The view's parent must be a ConstraintLayout, or the cast throws
         * ClassCastException.
         */
        override fun run() {
            val widthWeOwe = (view.measuredHeight * 0.7).toInt()
            val layoutParams = view.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.width = widthWeOwe
            view.layoutParams = layoutParams
        }
    }

    private fun setupClickListeners() {
        backImageDefault.setOnClickListener { v: View -> onBackButtonClick(v) }
        val switchButton = overlayButton
        if (switchButton != null) {
            switchButton.setOnSingleClickListener {
                // Capture is disabled and dimmed while the camera rebinds, until a later detection
                // result or button state enables it again.
                takePhotoFabV2.setEnabled(false)
                takePhotoFabIconV2.setAlpha(0.4f)
                // Front becomes back, and any other value becomes front. The preview is then
                // rebuilt with the new lens.
                lensFacing = if (lensFacing == CameraSelector.LENS_FACING_FRONT) CameraSelector.LENS_FACING_BACK else CameraSelector.LENS_FACING_FRONT
                setupCameraPreview()
            }
        }
        instructionDialogButton.setOnSingleClickListener {
            instructionsDialogFeature.showDialog()
        }
    }

    private lateinit var instructionsDialogFeature: InstructionDialog

    /**
     * Resets the take-photo button tint and requests the camera start.
     */
    private fun resetCaptureButton() {
        // Puts the button into its inactive look at once as feedback for the tap. The start
        // request is skipped if the fragment has no activity.
        tintIcon(takePhotoFabIconV2, ColorRes.takePhotoIconInactive)
        takePhotoFabV2.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(requireContext(), ColorRes.takePhotoBackgroundInactive)))

        if (activity != null) {
            requestCameraStart()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        rootView = inflater.inflate(LayoutRes.faceCameraFragment, container, false)

        // Must run before onViewCreated, because the lateinit fields it fills are read there and
        // in the observers.
        bindViews(rootView!!)

        return rootView as View
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger.logLifecycle("onDestroyFaceCameraSessionFragment")
        // Checked because the dialog is created only in onViewCreated. A fragment destroyed
        // without a view would otherwise throw UninitializedPropertyAccessException.
        if (::instructionsDialogFeature.isInitialized) {
            instructionsDialogFeature.release()
        }
        loggingHandler?.logEvent(GallazaLoggingTypeEnum.CAMERASESSION.getTag(), "onDestroy - " + Step.FACE.jsonName)
    }

    override fun onDetach() {
        Logger.logScreen(FaceCameraFragment2::class.java.simpleName)
        // The main handler is cleared before super.onDetach, and the other two handlers only after
        // the camera is released and rootView is cleared.
        mainHandler.removeCallbacksAndMessages(null)
        super.onDetach()
        releaseCamera()
        rootView = null
        previewHandler.removeCallbacksAndMessages(null)
        delayHandler.removeCallbacksAndMessages(null)
    }

    override fun onPause() {
        super.onPause()
        // Resets the next and retake flags so a press from before the pause is not acted on after
        // resume. Face detection is also stopped while the screen is not in the foreground.
        mainViewModel.setNextButtonPressed(false)
        mainViewModel.setRetakeButtonPressed(false)
        mainViewModel.faceDetectionUseCase.stop()
        Logger.logLifecycle("onPauseFaceCameraSessionFragment")
    }

    override fun onResume() {
        super.onResume()
        // Every resume shows the active look. Later button states or detection results may change
        // it again.
        takePhotoFabV2.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(requireContext(), ColorRes.takePhotoBackgroundActive)))
        tintIcon(takePhotoFabIconV2, ColorRes.takePhotoIconActive)
    }

    override fun onStart() {
        super.onStart()
        // The viewfinder is shown only when the permissions flag from the base class is set.
        if (permissionsGranted) {
            showViewFinder()
        }
        Logger.logLifecycle("onStartFaceCameraSessionFragment")
    }

    override fun onStop() {
        super.onStop()
        Logger.logLifecycle("onStopFaceCameraSessionFragment")
    }

    open fun applyCloseIcon(view: View) {
        // Only the CloseSDK action swaps in the close icon. For every other action the icon from
        // the layout stays.
        if (mainViewModel.cameraSessionBackUseCase.getBackAction() == HandleBackActionFromCameraSessionEnum.CloseSDK) {
            backImageDefault.setImageResource(DrawableRes.closeIcon)
        }
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Upload starts enabled each time the view is created, until the upload observer reports
        // otherwise.
        mainViewModel.setPhotoUploadEnabled(true)
        // The dialog is created first because setupClickListeners wires a button that opens it.
        // Creating it needs viewLifecycleOwner, which exists only once the view does.
        initInstructionsDialog(view)
        applyPreviewWidth()
        setupCaptureButtons()
        setupClickListeners()
        observeVisibility()
        observeViewModels()
        observeDocumentState()
        observeViewModel()
        addLogoView()
        applyCloseIcon(view)
    }

    /**
     * function to bind all the view
     *
     * @param rootView view of this fragment
     */
    protected fun bindViews(rootView: View) {
        rootLayout = rootView.findViewById(ResourceIdTable.cameraRootLayout)
        overlayButton = rootView.findViewById(ResourceIdTable.overlayButton)
        viewFinder = rootView.findViewById(ResourceIdTable.previewView)
        backImageDefault = rootView.findViewById(ResourceIdTable.backButton)
        overlayImageView = rootView.findViewById(ResourceIdTable.overlayImage)
        takePhotoFabV2 = rootView.findViewById(ResourceIdTable.takePhoto)
        // Capture starts disabled, so no photo can be taken before a button state or detection
        // result enables it.
        takePhotoFabV2.setEnabled(false)
        takePhotoFabIconV2 = rootView.findViewById(ResourceIdTable.takePhotoIcon)
        uploadImageButtonV2 = rootView.findViewById(ResourceIdTable.uploadPhoto)
        documentTitleV2 = rootView.findViewById(ResourceIdTable.instructionsInformationTitle)
        bottomActionButtonsV2 = rootView.findViewById(ResourceIdTable.bottomActionButtons)
        gallazaMainRootAppBarV2 = rootView.findViewById(ResourceIdTable.appBarLayoutCommon)
        // Raised in z-order so the app bar draws above views declared later in the layout, such as
        // the preview.
        gallazaMainRootAppBarV2.bringToFront()
        imageView = rootView.findViewById(ResourceIdTable.croppingPlaceholder)
        instructionDialogButton = rootView.findViewById(ResourceIdTable.openInstructionsDialog)

        faceStatusIcon = rootView.findViewById(ResourceIdTable.faceStatusIcon)
    }

    override fun onFaceDetected(faceDetectionResultModel: FaceDetectionResultModel) {
        // Every result that blocks capture follows one pattern: dimmed disabled button, invalid
        // oval, negative status icon, bold 14sp title. Only the title text differs.
        when (faceDetectionResultModel) {
            FaceDetectionResultModel.FaceTooFarAway -> {
                takePhotoFabIconV2.setAlpha(0.5f)
                takePhotoFabV2.setEnabled(false)
                overlayImageView?.setImageResource(DrawableRes.faceOvalInvalid)
                faceStatusIcon?.let { tintIcon(it, ColorRes.faceStatusNegative) }
                faceStatusIcon?.setImageResource(DrawableRes.faceStatusInvalid)
                faceStatusIcon?.setVisibility(View.VISIBLE)
                titleText?.setText(getString(ResourceIds.faceTooFarAway))
                if (titleText is GallaZaTextView) {
                    (titleText as GallaZaTextView?)?.setCustomFont(requireContext(), "hkgrotesk_bold.ttf", null)
                }
                titleText?.setTextSize(14f)
            }

            FaceDetectionResultModel.FaceTooClose -> {
                takePhotoFabIconV2.setAlpha(0.5f)
                takePhotoFabV2.setEnabled(false)
                overlayImageView?.setImageResource(DrawableRes.faceOvalInvalid)
                faceStatusIcon?.let { tintIcon(it, ColorRes.faceStatusNegative) }
                faceStatusIcon?.setImageResource(DrawableRes.faceStatusInvalid)
                faceStatusIcon?.setVisibility(View.VISIBLE)
                titleText?.setText(getString(ResourceIds.faceTooClose))
                if (titleText is GallaZaTextView) {
                    (titleText as GallaZaTextView?)?.setCustomFont(requireContext(), "hkgrotesk_bold.ttf", null)
                }
                titleText?.setTextSize(14f)
            }

            FaceDetectionResultModel.EyesClosed -> {
                takePhotoFabIconV2.setAlpha(0.5f)
                takePhotoFabV2.setEnabled(false)
                overlayImageView?.setImageResource(DrawableRes.faceOvalInvalid)
                faceStatusIcon?.let { tintIcon(it, ColorRes.faceStatusNegative) }
                faceStatusIcon?.setImageResource(DrawableRes.faceStatusInvalid)
                faceStatusIcon?.setVisibility(View.VISIBLE)
                titleText?.setText(getString(ResourceIds.eyesClosed))
                if (titleText is GallaZaTextView) {
                    (titleText as GallaZaTextView?)?.setCustomFont(requireContext(), "hkgrotesk_bold.ttf", null)
                }
                titleText?.setTextSize(14f)
            }

            FaceDetectionResultModel.TooManyFaces -> {
                takePhotoFabIconV2.setAlpha(0.5f)
                takePhotoFabV2.setEnabled(false)
                overlayImageView?.setImageResource(DrawableRes.faceOvalInvalid)
                faceStatusIcon?.let { tintIcon(it, ColorRes.faceStatusNegative) }
                faceStatusIcon?.setImageResource(DrawableRes.faceStatusInvalid)
                faceStatusIcon?.setVisibility(View.VISIBLE)
                titleText?.setText(getString(ResourceIds.tooManyFaces))
                if (titleText is GallaZaTextView) {
                    (titleText as GallaZaTextView?)?.setCustomFont(requireContext(), "hkgrotesk_bold.ttf", null)
                }
                titleText?.setTextSize(14f)
            }

            // A detection failure does not block the user. Capture is enabled, the oval turns
            // neutral, the status icon is hidden and the default title returns in regular 13sp.
            FaceDetectionResultModel.FaceDetectionFailure -> {
                takePhotoFabIconV2.setAlpha(1f)
                takePhotoFabV2.setEnabled(true)
                overlayImageView?.setImageResource(DrawableRes.faceOvalNeutral)
                faceStatusIcon?.setVisibility(View.GONE)
                titleText?.setText(getString(ResourceIds.faceCameraDefaultTitle))
                if (titleText is GallaZaTextView) {
                    (titleText as GallaZaTextView?)?.setCustomFont(requireContext(), "hkgrotesk_regular.ttf", null)
                }
                titleText?.setTextSize(13f)
            }

            // Has the same blocking look as the other invalid cases but shows the default title,
            // not a specific hint.
            FaceDetectionResultModel.FaceNotDetected -> {
                takePhotoFabIconV2.setAlpha(0.5f)
                takePhotoFabV2.setEnabled(false)
                overlayImageView?.setImageResource(DrawableRes.faceOvalInvalid)
                faceStatusIcon?.let { tintIcon(it, ColorRes.faceStatusNegative) }
                faceStatusIcon?.setImageResource(DrawableRes.faceStatusInvalid)
                faceStatusIcon?.setVisibility(View.VISIBLE)
                titleText?.setText(getString(ResourceIds.faceCameraDefaultTitle))
                if (titleText is GallaZaTextView) {
                    (titleText as GallaZaTextView?)?.setCustomFont(requireContext(), "hkgrotesk_bold.ttf", null)
                }
                titleText?.setTextSize(14f)
            }

            // This is the only result that enables capture and shows the positive icon and valid
            // oval.
            FaceDetectionResultModel.FaceInsideOval -> {
                takePhotoFabIconV2.setAlpha(1f)
                takePhotoFabV2.setEnabled(true)
                overlayImageView?.setImageResource(DrawableRes.faceOvalValid)
                faceStatusIcon?.let { tintIcon(it, ColorRes.faceStatusPositive) }
                faceStatusIcon?.setImageResource(DrawableRes.faceStatusValid)
                faceStatusIcon?.setVisibility(View.VISIBLE)
                titleText?.setText(getString(ResourceIds.faceInsideOval))
                if (titleText is GallaZaTextView) {
                    (titleText as GallaZaTextView?)?.setCustomFont(requireContext(), "hkgrotesk_bold.ttf", null)
                }
                titleText?.setTextSize(14f)
            }

            FaceDetectionResultModel.FaceOutsideOval -> {
                takePhotoFabIconV2.setAlpha(0.5f)
                takePhotoFabV2.setEnabled(false)
                overlayImageView?.setImageResource(DrawableRes.faceOvalInvalid)
                faceStatusIcon?.let { tintIcon(it, ColorRes.faceStatusNegative) }
                faceStatusIcon?.setImageResource(DrawableRes.faceStatusInvalid)
                faceStatusIcon?.setVisibility(View.VISIBLE)
                titleText?.setText(getString(ResourceIds.faceOutsideOval))
                if (titleText is GallaZaTextView) {
                    (titleText as GallaZaTextView?)?.setCustomFont(requireContext(), "hkgrotesk_bold.ttf", null)
                }
                titleText?.setTextSize(14f)
            }

            else -> {}
        }
    }

    private fun observeDocumentState() {
        // Null states are skipped. Each non-null emission refreshes the instruction button,
        // titles, margins, upload visibility and bottom layout.
        mainViewModel.captureStateLiveData.observe(viewLifecycleOwner) { faceState: FaceState? ->
            if (faceState == null) return@observe

            val faceAuth =
                mainViewModel.gallazaSettings.faceAuthenticationInitialization.isFaceAuthentication()

            // Face authentication always hides the instructions button. Otherwise the mapped
            // instruction decides, and values not listed keep the current visibility.
            if (faceAuth) {
                instructionDialogButton.setVisibility(View.GONE)
            } else {
                val instruction = mainViewModel.mapInstruction(faceState.instructionType)
                when (instruction) {
                    InstructionEnum.INSTRUCTION_NOT_NEEDED -> {
                        instructionDialogButton.setVisibility(View.GONE)
                    }

                    InstructionEnum.DOCUMENT_GENERIC,
                    InstructionEnum.FACE_GENERIC,
                    -> {
                        instructionDialogButton.setVisibility(View.VISIBLE)
                    }

                    else -> {}
                }
            }

            // The title view is looked up again on every emission. Until the first emission,
            // titleText stays null and the safe calls that update it do nothing.
            titleText = rootView!!.findViewById(ResourceIdTable.titleText)
            setTitleTexts()
            applyImageMargins()
            updateUploadVisibility(faceState)

            // Passes the fragment's view and the bottom action bar to the view model, which lays
            // them out once they are ready.
            croppingViewModel.applyLayoutWhenReady(view, bottomActionButtonsV2)
        }
    }

    /**
     * The colour is resolved through the image view's own context, so this works even without
     * calling requireContext.
     */
    private fun tintIcon(
        view: ImageView,
        colorRes: Int,
    ) {
        ImageViewCompat.setImageTintList(
            view,
            ColorStateList.valueOf(ContextCompat.getColor(view.context, colorRes)),
        )
    }

    private fun onBackButtonClick(view: View) {
        exitFlow()
    }

    /**
     * Logs the back action with the current step, then branches. CloseSDK closes the SDK,
     * NavigateToProviderSelection posts a one-time event true to biometricLiveData, and any other
     * value navigates back. The close and navigate-back branches cast the activity to
     * DIProvidingBaseActivity, which throws for any other host type.
     */
    protected open fun exitFlow() {
        mainViewModel.internalLoggingHandlerUseCase.logEvent(
            GallazaLoggingTypeEnum.CAMERASESSION.getTag(),
            "onBackPressed - " + currentStep.getName(),
        )

        when (mainViewModel.cameraSessionBackUseCase.getBackAction()) {
            HandleBackActionFromCameraSessionEnum.CloseSDK -> {
                (activity as DIProvidingBaseActivity).navigator.closeSdk()
            }

            HandleBackActionFromCameraSessionEnum.NavigateToProviderSelection -> {
                mainViewModel.biometricLiveData.setValue(ConsumableEvent(true))
            }

            else -> {
                (activity as DIProvidingBaseActivity).navigator.navigateBack()
            }
        }
    }

    /**
     * Open so subclasses can supply their own dialog. Any override must still assign
     * instructionsDialogFeature, since the click listener and onDestroy both use it.
     */
    open fun initInstructionsDialog(view: View) {
        instructionsDialogFeature =
            InstructionDialog(
                requireContext(),
                viewLifecycleOwner,
                layoutInflater,
                mainViewModel,
                loggingHandler,
            )
    }
}
