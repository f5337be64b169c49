/*
 * Runs a document-capture camera screen: it inflates its layout, binds the views the base fragment
 * works with, and then, in onViewCreated, wires click listeners and LiveData observers in a fixed
 * order. Each FaceState from captureStateLiveData sets the title and instruction text, which
 * controls are visible, auto-capture and camera activity. ButtonState values from
 * croppingViewModel recolour the capture button. The upload button stops frame processing and then
 * opens a confirmation dialog, a PDF picker or an image picker, depending on the step. Back
 * actions run through exitFlow, and the lifecycle callbacks pause and resume elroTorState, clear
 * pending handler work and release the camera.
 */
package app.elrotor

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.camera.core.CameraSelector
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.view.doOnLayout
import androidx.core.widget.ImageViewCompat

import com.google.android.material.appbar.AppBarLayout
import com.gallaza.gallazaSdk.api.logging.GallazaLoggingTypeEnum
import com.gallaza.gallazaSdk.camerasession.commoncamerasession.domain.model.event.HandleBackActionFromCameraSessionEnum
import com.gallaza.gallazaSdk.core.presentation.view.GallazaMainActivity
import com.gallaza.gallazaSdk.idenfycore.presentation.models.InstructionEnum

import app.cropping.ButtonState
import app.documentstate.FaceAuthUiState
import app.documentstate.FaceState
import documents.DocumentStep
import app.camera.view.DensityUtils
import app.ids.Colors
import app.ids.Drawables
import app.ids.Layouts
import app.ids.ResourceIdTable
import app.ids.ResourceIds
import app.instructions.InstructionDialog
import logging.Logger
import app.ui.setOnSingleClickListener
import db.DialogBuilders
import db.DialogFactory

class ElroTorSessionFragment : ElroTorFragment() {
    /**
     * Holds the powered-by logo, which addPoweredByLogo adds here once layout has run.
     */
    private lateinit var rootLayout: CoordinatorLayout

    private lateinit var uploadImageButtonV2: AppCompatImageView
    private lateinit var gallazaMainRootAppBarV2: AppBarLayout
    private lateinit var bottomActionButtonsV2: View
    private lateinit var documentTitleV2: TextView

    /**
     * Kept as a field so that onDestroyView can dismiss a rationale dialog that is still showing.
     */
    private var dialog: AlertDialog? = null
    private var poweredByLogo: ImageView? = null

    private lateinit var instructionsDialogFeature: InstructionDialog

    /**
     * Created enabled, so it handles back presses as soon as the caller registers the callback
     * that getBackCallback returns.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        @SuppressLint("LongLogTag")
        override fun handleOnBackPressed() {
            exitFlow()
        }
    }

    /**
     * Dismisses the dialog before opening the image picker, so the dialog does not stay open
     * behind the picker.
     */
    private val onNegativeClick = { dialog: DialogInterface, _: Int ->
        dialog.dismiss()
        requestCameraPermission103()
    }

    /**
     * Dismisses the dialog, then opens the PDF picker.
     */
    private val onPositiveClick = { dialog: DialogInterface, _: Int ->
        dialog.dismiss()
        requestCameraPermission104()
    }

    override fun showDocumentUiOnResume() {
        super.showDocumentUiOnResume()
        updateTitle()
    }

    private fun updateCloseButtonIcon() {
        // Only the CloseSDK action swaps in backButtonIcon; for any other action the icon from the
        // layout stays.
        if (mainViewModel.cameraSessionBackUseCase.getBackAction() == HandleBackActionFromCameraSessionEnum.CloseSDK) {
            backImageDefault.setImageResource(Drawables.backButtonIcon)
        }
    }

    private fun addPoweredByLogo() {
        // Comparing with false means that a null store, null partnerInfo or null flag all leave
        // the logo out; only an explicit false adds it.
        val shouldSetPoweredByLogo = mainViewModel.identificationResultsStore?.partnerInfo?.isSdkWhiteLabeled == false
        if (shouldSetPoweredByLogo) {
            poweredByLogo = ImageView(requireContext()).apply {
                setImageResource(Drawables.poweredByLogoIcon)
            }
            // Waits for layout so measuredHeight is known. If the view is null, the ImageView is
            // created but never added.
            view?.doOnLayout {
                val poweredByLogoParams = LinearLayout.LayoutParams(DensityUtils.dpToPx(100), DensityUtils.dpToPx(50))
                // Puts the logo near the bottom of the root: a root 1000 px tall gives 850 px
                // minus the pixel size of 58 dp.
                val topMargin = (it.measuredHeight * 0.85).toInt() - DensityUtils.dpToPx(58)
                poweredByLogoParams.setMargins(DensityUtils.dpToPx(8), topMargin, 0, 0)
                poweredByLogo?.layoutParams = poweredByLogoParams
                poweredByLogo?.imageAlpha = 130
                rootLayout.addView(poweredByLogo)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        val viewBinding = inflater.inflate(Layouts.elroTorSession, container, false)
        viewBinding.run {
            rootLayout = findViewById(ResourceIdTable.cameraViewRootLayout)
            setViewFinder(findViewById(ResourceIdTable.previewView))
            setOverlayLayout(findViewById(ResourceIdTable.overlayLayout))
            backImageView = findViewById(ResourceIdTable.switchCameraButton)
            flashButton = findViewById(ResourceIdTable.flashButton)
            overlayImage = findViewById(ResourceIdTable.overlayImage)
            bottomActionButtonsV2 = findViewById(ResourceIdTable.bottomActionButtons)
            gallazaMainRootAppBarV2 = findViewById(ResourceIdTable.appBarLayoutCommon)
            // Brings the app bar above the preview and overlay siblings, so it stays visible and
            // can be touched.
            gallazaMainRootAppBarV2.bringToFront()
            uploadImageButtonV2 = findViewById(ResourceIdTable.sessionUploadPhoto)
            takePhotoFabV2 = findViewById(ResourceIdTable.sessionTakePhoto)
            takePhotoFabIconV2 = findViewById(ResourceIdTable.sessionTakePhotoIcon)
            documentTitleV2 = findViewById(ResourceIdTable.instructionsInformationTitle)
            backImageDefault = findViewById(ResourceIdTable.commonBackButton)
            imageView = findViewById(ResourceIdTable.placeholderForCropping)
            previewContainer = findViewById(ResourceIdTable.previewContainer)
            setPreviewRatioType(-2)
            instructionText = findViewById(ResourceIdTable.instructionText)
            // Relies on the layout containing previewContainer, which was looked up just above;
            // the !! throws otherwise.
            previewContainer!!.visibility = View.VISIBLE
        }
        // overlayView keeps the inflated root, which onCreateView also returns.
        overlayView = viewBinding
        return overlayView
    }

    private fun updateUploadButtonState(buttonState: ButtonState?) {
        // A null state leaves the button as it is.
        buttonState ?: return

        // An enabled state gives the capture button the tintEnabled background and the tintActive
        // icon and filter. A disabled state gives it tintDisabled and tintDefault, and also turns
        // off clicks.
        val colorId = if (buttonState.isEnabled) {
            Colors.tintEnabled
        } else {
            Colors.tintDisabled
        }
        takePhotoFabV2.backgroundTintList =
            ColorStateList.valueOf(ContextCompat.getColor(requireContext(), colorId))
        takePhotoFabIconV2.tintView(if (buttonState.isEnabled) Colors.tintActive else Colors.tintDefault)
        takePhotoFabV2.setColorFilter(ContextCompat.getColor(requireContext(), if (buttonState.isEnabled) Colors.tintActive else Colors.tintDefault))
        takePhotoFabV2.isEnabled = buttonState.isEnabled
    }

    private fun onDocumentInstructionChanged(faceState: FaceState?) {
        faceState ?: return

        // updateTitle runs before setTitleFromModel, so a TitleAndSubtitle model overwrites the
        // instruction text chosen by updateTitle.
        updateTitle()
        setTitleFromModel(faceState.title)
        captureStarted = faceState.captureStarted

        // Instruction types other than the three listed leave the camera child view's visibility
        // unchanged.
        when (mainViewModel.mapInstruction(faceState.instructionType)) {
            InstructionEnum.INSTRUCTION_NOT_NEEDED -> {
                getCameraChildView()?.visibility = View.GONE
            }

            InstructionEnum.DOCUMENT_GENERIC, InstructionEnum.FACE_GENERIC -> {
                getCameraChildView()?.visibility = View.VISIBLE
            }

            else -> Unit
        }

        croppingViewModel.applyLayoutWhenReady(view, bottomActionButtonsV2)

        setCameraControlsVisible(faceState.showCameraControls)
        setAutoCaptureEnabled(faceState.autoCaptureEnabled)

        // cameraActive is set before updateControls, so later code reads the state of this
        // emission.
        cameraActive = faceState.cameraActive
        updateControls(faceState)
        // Runs on every emission; backImageDefault's setOnClickListener replaces the listener set
        // before it.
        setupActionButtons()
    }

    private fun observeTorchVisibility() {
        backImageView?.visibility = View.VISIBLE
        instructionText?.visibility = View.VISIBLE
        mainViewModel.primaryVisibilityLiveData.observe(viewLifecycleOwner) {
            // Null emissions are ignored. false gives INVISIBLE, so the image keeps its space in
            // the layout.
            if (it != null) {
                imageView.visibility = if (it) View.VISIBLE else View.INVISIBLE
            }
        }
    }

    private fun observeInstructions() {
        mainViewModel.captureStateLiveData.observe(viewLifecycleOwner) { documentInstructionState ->
            onDocumentInstructionChanged(documentInstructionState)
        }
    }

    private fun setupNavigation() {
        // For a ConfiguredStep in the NFC-optional flow, a step waiting for upload opens the
        // rationale dialog, and any other state opens the PDF picker. Every other step opens the
        // image picker.
        when {
            currentStep is DocumentStep.ConfiguredStep && isNfcOptionalFlow() && isWaitingForStepUpload() -> {
                showPermissionRationale()
            }

            currentStep is DocumentStep.ConfiguredStep && isNfcOptionalFlow() && isWaitingForStepUpload().not() -> {
                requestCameraPermission104()
            }

            else -> {
                requestCameraPermission103()
            }
        }
    }

    override fun observeViewModel() {
        // The base observers are registered first, then this screen's button-state and
        // upload-enabled observers.
        super.observeViewModel()
        croppingViewModel.getButtonsState().observe(viewLifecycleOwner) {
            updateUploadButtonState(it)
        }
        mainViewModel.uploadEnabled.observe(viewLifecycleOwner) {
            invokeObserver(it)
        }
    }

    private fun setupClickListeners() {
        takePhotoFabV2.setOnSingleClickListener {
            resetCameraUi()
        }

        uploadImageButtonV2.setOnSingleClickListener {
            // Clears queued frame callbacks before camera processing is turned off, so no queued
            // frame runs after the picker opens.
            frameLoopHandler.removeCallbacksAndMessages(null)
            activity?.let {
                with(mainViewModel) {
                    setCameraProcessingEnabled(false)
                    setSaveFragments(true)
                    (it as GallazaMainActivity).cameraPreviewHolder.setActive(false)
                }
                setupNavigation()
            }
        }

        flashButton?.setOnSingleClickListener {
            // Toggles the flash, using flashEnabled as the current state.
            setFlashEnabled(!flashEnabled)
        }
    }

    private fun updateControls(faceState: FaceState) {
        // Returns without changes when the fragment is detached from its activity.
        activity ?: return

        if (faceState.uploadVisible) {
            uploadImageButtonV2.visibility = View.VISIBLE
        } else {
            uploadImageButtonV2.visibility = View.GONE
        }

        // INVISIBLE, not GONE, keeps the overlay and image in place so the layout does not shift.
        if (faceState.showCameraControls) {
            overlayLayout?.visibility = View.VISIBLE
            imageView.visibility = View.VISIBLE
        } else {
            overlayLayout?.visibility = View.INVISIBLE
            imageView.visibility = View.INVISIBLE
        }

        // For an NFC-optional document type, all overlays are hidden after the visibilities above
        // are set.
        if (mainViewModel.identificationResultsStore?.isNfcOptionalStep(faceState.documentType) == true) {
            cameraUiController?.hideAllOverlays()
        }
    }


    private fun updateTitle() {
        // Throws if no current document is set. Only a SimpleStep changes the text; other step
        // types leave it as it is.
        val docConfig = mainViewModel.currentDocumentStore.getCurrentDocument()!!
        val step = docConfig.currentStep

        if (step is DocumentStep.SimpleStep) {
            // Priority order: capture allowed first, then the NFC-optional step, then the default
            // instruction.
            if (croppingViewModel.isCaptureAllowed(step)) {
                instructionText?.text = getString(ResourceIds.captureAllowedInstruction)
            } else if (mainViewModel.identificationResultsStore?.isNfcOptionalStep(step.getName()) == true) {
                instructionText?.text = getString(ResourceIds.nfcOptionalInstruction)
            } else {
                instructionText?.text = getString(ResourceIds.defaultInstruction)
            }
        }
    }

    private fun setTitleFromModel(model: FaceAuthUiState) {
        // States other than the three title variants leave the title and instruction unchanged.
        when (model) {
            is FaceAuthUiState.ResourceTitle -> documentTitleV2.text = resources.getString(model.resTitle)
            is FaceAuthUiState.TextTitle -> documentTitleV2.text = model.text
            is FaceAuthUiState.TitleAndSubtitle -> {
                documentTitleV2.text = model.title
                instructionText?.text = model.subtitle
            }
            else -> Unit
        }
    }

    private fun setupActionButtons() {
        backImageDefault.setOnClickListener {
            exitFlow()
        }

        backImageView?.setOnSingleClickListener {
            // Disables the capture button and dims its icon to 40 percent before the camera is
            // rebuilt with the new lens.
            takePhotoFabV2.isEnabled = false
            takePhotoFabIconV2.alpha = 0.4F
            if (lensFacing == CameraSelector.LENS_FACING_FRONT) {
                lensFacing = CameraSelector.LENS_FACING_BACK
                loggingHandler?.logEvent(
                    event = GallazaLoggingTypeEnum.CAMERALOG.tag,
                    message = "cameraX switched to back"
                )
            } else {
                lensFacing = CameraSelector.LENS_FACING_FRONT
                loggingHandler?.logEvent(
                    event = GallazaLoggingTypeEnum.CAMERALOG.tag,
                    message = "cameraX switched to front"
                )
                // The flash is switched off only when switching to the front lens and only if the
                // flash button is visible.
                if (flashButton?.visibility == View.VISIBLE) {
                    setFlashEnabled(false)
                }
            }
            // Rebinds the camera with the lensFacing value set above.
            initCamera()
        }

        getCameraChildView()?.setOnSingleClickListener {
            // instructionsDialogFeature is created in onViewCreated before the observers that call
            // this method are registered.
            instructionsDialogFeature.showDialog()
        }
    }


    private fun exitFlow() {
        mainViewModel.internalLoggingHandlerUseCase.logEvent(
            event = GallazaLoggingTypeEnum.CAMERASESSION.tag,
            message = "onBackPressed - ${currentStep.getName()}"
        )

        val exitAction = mainViewModel.cameraSessionBackUseCase.getBackAction()

        // CloseSDK closes the SDK through the host activity's navigator. Any other action tells
        // stateListener, which must be set by then; the !! throws after onDetach has cleared it.
        when (exitAction) {
            HandleBackActionFromCameraSessionEnum.CloseSDK -> {
                (activity as GallazaMainActivity).navigator.closeSdk()
            }

            else -> {
                stateListener!!.onStateChanged(true)
            }
        }
    }

    private fun showPermissionRationale() {
        // The positive button opens the PDF picker and the negative button opens the image picker,
        // through onPositiveClick and onNegativeClick.
        dialog = DialogFactory.create(
            DialogBuilders.confirmationDialog(
                requireContext(),
                ResourceIds.rationaleTitle,
                ResourceIds.rationaleMessage,
                ResourceIds.rationalePositive,
                ResourceIds.rationaleNegative,
                onPositiveClick,
                onNegativeClick
            )
        )
        dialog?.show()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Camera processing is enabled again each time the view is created, because the upload
        // button turns it off.
        mainViewModel.setCameraProcessingEnabled(true)
        // Must come before observeInstructions, because the FaceState handler's setupActionButtons
        // uses this dialog.
        createInstructionsDialogFeature()
        setupClickListeners()
        observeTorchVisibility()
        observeViewModel()
        observeInstructions()
        setupCameraView()
        addPoweredByLogo()
        updateCloseButtonIcon()
    }

    private fun resetCameraUi() {
        // Shows the button as idle with tintDefault and tintDisabled, then captures only while the
        // fragment is attached.
        takePhotoFabIconV2.tintView(Colors.tintDefault)
        takePhotoFabV2.backgroundTintList =
            ColorStateList.valueOf(ContextCompat.getColor(requireContext(), Colors.tintDisabled))

        activity?.let {
            takePhotoNow()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        Logger.log("onDestroyElroTorSession")
        dialog?.dismiss()
        // The dialog is created in onViewCreated, so this check avoids
        // UninitializedPropertyAccessException if the view was torn down before that.
        if (::instructionsDialogFeature.isInitialized) {
            instructionsDialogFeature.release()
        }
        documentManager?.release()
        loggingHandler?.logEvent(
            event = GallazaLoggingTypeEnum.CAMERASESSION.tag,
            message = "onDestroy - Document"
        )
    }

    override fun onDestroy() {
        Logger.logScreen(ElroTorSessionFragment::class.java.simpleName)
        // Drops pending main-thread callbacks before the camera is released.
        mainHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
        releaseCamera()
        if (previewContainer != null) {
            // Removes children from the last index down, so the indices of children not yet
            // visited stay valid.
            for (i in previewContainer!!.childCount - 1 downTo 0) {
                if (previewContainer!!.getChildAt(i) != null) {
                    previewContainer!!.removeViewAt(i)
                }
            }
            // Setting previewContainer to null lets the null check above skip this cleanup on a
            // later call.
            previewContainer = null
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Clears the listener that onAttach set, so exitFlow cannot reach the detached host.
        if (stateListener != null) {
            stateListener = null
        }
    }

    override fun onPause() {
        super.onPause()
        // Clears both handlers, so no queued frame or delayed work runs while paused, and resets
        // the next and retake button flags.
        frameLoopHandler.removeCallbacksAndMessages(null)
        delayHandler.removeCallbacksAndMessages(null)
        mainViewModel.setNextButtonPressed(false)
        mainViewModel.setRetakeButtonPressed(false)
        mainViewModel.elroTorState.setPaused(true)
        Logger.log("onPauseElroTorSession")
    }

    override fun onResume() {
        super.onResume()
        val identificationResults = mainViewModel.identificationResultsStore
        // For an NFC-optional step, the capture state is reset, the preview image and overlay are
        // hidden, and the capture button is shown with croppingViewModel's buttons disabled. Every
        // path then resumes elroTorState.
        if (identificationResults?.isNfcOptionalStep(currentStep.getName()) == true) {
            mainViewModel.elroTorState.reset()
            instructionText?.text = getString(ResourceIds.nfcOptionalInstruction)
            croppingViewModel.disableButtons()
            imageView.visibility = View.INVISIBLE
            overlayLayout?.visibility = View.INVISIBLE
            takePhotoFabV2.visibility = View.VISIBLE
            takePhotoFabIconV2.visibility = View.VISIBLE
        }
        mainViewModel.elroTorState.resume()
    }

    override fun onStart() {
        super.onStart()
        Logger.log("onStartElroTorSession")
    }

    override fun onStop() {
        super.onStop()
        Logger.log("onStopElroTorSession")
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The listener is set only when the host implements StateListener; otherwise it stays
        // null.
        if (context is ElroTorFragment.StateListener) {
            stateListener = context
        }
    }

    private fun invokeObserver(value: Boolean?) {
        // A null value leaves the upload button unchanged.
        value ?: return
        uploadImageButtonV2.isEnabled = value
    }

    override fun getBackCallback(): OnBackPressedCallback = backPressedCallback

    private fun requestCameraPermission104() {
        // Passes 104 to the file picker's pickPdf, with the current activity, which may be null.
        mainViewModel.filePicker.pickPdf(activity, 104)
    }

    private fun requestCameraPermission103() {
        // Passes 103 to the file picker's pickImage, with the current activity.
        mainViewModel.filePicker.pickImage(activity, 103)
    }

    private fun ImageView.tintView(colorId: Int) {
        // Resolves the colour with the view's own context and applies it as a single-state image
        // tint.
        ImageViewCompat.setImageTintList(
            this,
            ColorStateList.valueOf(ContextCompat.getColor(this.context, colorId))
        )
    }

    private fun createInstructionsDialogFeature() {
        // Uses viewLifecycleOwner, so it can only be called once the view exists, as in
        // onViewCreated.
        instructionsDialogFeature =
            InstructionDialog(requireContext(), viewLifecycleOwner, layoutInflater, mainViewModel, loggingHandler)
    }
}
