/*
 * Shows the result of one camera capture step and lets the user continue or retake. Views are
 * bound on inflation, and presenters are created in onViewCreated before any observer uses them. A
 * Loading state from the cropping view model shows the spinner. A Success state, 200 ms later,
 * stores the bitmap or file uri in cameraResultViewModel, sizes the preview, enables the buttons,
 * slides the content in and hides the spinner. The next button and the glare/blur accept callback
 * submit the photo, except on NFC-optional steps, where a Cancel upload event raises a blocking
 * loading dialog. All delayed work runs on one main-looper handler that onDestroyView clears.
 */
package app.photoresult

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.lifecycle.ConsumableEvent
import app.lifecycle.EventObserver
import app.ids.R
import camerasession.result.CameraSessionResult
import camerasession.result.CameraSessionResult.ImageResult
import camerasession.result.CameraSessionResult.PdfResult
import com.github.ybq.android.spinkit.SpinKitView
import com.gallaza.gallazaSdk.api.logging.GallazaLoggingTypeEnum
import com.gallaza.gallazaSdk.camerasession.commoncamerasession.domain.model.SkipAnalysisEnum
import com.gallaza.gallazaSdk.camerasession.commoncamerasession.domain.model.event.HandleBackActionFromCameraSessionEnum
import com.gallaza.gallazaSdk.core.domain.models.GallazaUploadItem
import com.gallaza.gallazaSdk.core.presentation.view.GallazaMainActivity
import uiutil.toggleWithSlideBottom
import app.ui.runOnceOnGlobalLayout
import app.ui.setOnSingleClickListener
import animation.AlphaAnimator
import resultstate.FaceState
import gallaza.capture.ui.DocumentResultController
import app.instructions.FacePhotoCallbacks
import uploadstate.ActionState
import logging.Logger
import cameralibrary.CameraLibraryEnum.CustomAreaType
import steptext.StepTextMapper
import app.result.ResultState
import upload.getDisplayName

class PhotoResultFragment2 : PhotoResultFragment() {

    /**
     * Overwritten by every currentResultLiveData emission. It picks the image path in
     * handleCaptureResultFor: true sends a not-yet-uploaded image through showDelayedPhoto, false
     * sends it through showFullPhoto. It stays true until the first emission.
     */
    private var animateOnLoad = true
    /**
     * Every delayed step in this class is posted here, so a single removeCallbacksAndMessages call
     * in onDestroyView cancels all of them.
     */
    private val handler = Handler(Looper.getMainLooper())

    private lateinit var contentHolder: ConstraintLayout
    /**
     * These views are nullable and only touched through safe calls, so a layout without one of
     * them just skips that update.
     */
    private var statusText: TextView? = null
    private var secondaryText: TextView? = null
    private var resultIcon: ImageView? = null
    private var noticeLayout: CardView? = null
    private var photoCardAlt: CardView? = null
    private var overlayLayout: CardView? = null
    private lateinit var spinKit: SpinKitView
    private lateinit var documentCardViewV2: CardView
    private lateinit var resultTitle: TextView
    private lateinit var retakeButtonTextViewV2: TextView
    private lateinit var documentPhotoImageViewV2: ImageView

    /**
     * Enabled from creation and handed out through getBackCallback, so the system back press and
     * the back image both end in exitFlow.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        @SuppressLint("LongLogTag")
        override fun handleOnBackPressed() {
            exitFlow()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Binding right after inflation guarantees the lateinit views exist before onViewCreated
        // reads any of them.
        return inflater.inflate(R.layout.gallaza_fragment_photo_result_2, container, false).also {
            bindViews(it)
        }
    }

    override fun onDestroyView() {
        // The controller belongs to this view instance. Its dialog is closed and the reference
        // dropped so the next view builds a fresh one in setupPresenters.
        resultListener?.dismissDialog()
        resultListener = null
        // Delayed runnables posted on this handler (the 200 ms capture result, the 250 ms photo
        // layout and file preview steps) are dropped here, so none of them touch views after the
        // view is destroyed.
        handler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must run first: observeResultData dereferences resultListener with !! and
        // setupGlareBlurCallbacks only registers when photoProcessor is set.
        setupPresenters(view)
        hideOverlay()
        setupClickListeners()

        AlphaAnimator.fadeIn(retakeButton, null)
        AlphaAnimator.fadeIn(retakeButtonTextViewV2, null)
        AlphaAnimator.fadeIn(nextButton, null)

        observeResultData()
        observeRetakeRequests()
        setupGlareBlurCallbacks()

        // Upload state is observed only when the session needs an angle video for the current
        // step (an NFC-optional one). observeUploadState relies on uploadSession being non-null in that case.
        gallazaMainViewModel.currentStep()?.let {
            if (gallazaMainViewModel.sessionState?.isNfcOptionalStep(it) == true) {
                observeUploadState()
            }
        }
    }

    private fun bindViews(root: View) {
        documentPhotoImageViewV2 = root.findViewById(R.id.gallaza_photoresult_document_photo)
        documentCardViewV2 = root.findViewById(R.id.gallaza_photoresult_document_card)
        retakeButtonTextViewV2 = root.findViewById(R.id.gallaza_photoresult_retake_button_text)

        // These three are inherited fields. setupClickListeners attaches handlers to them, so it
        // depends on this binding having run.
        backImage = root.findViewById(R.id.gallaza_camerasession_back_button)
        nextButton = root.findViewById(R.id.gallaza_photoresult_next_step_button)
        retakeButton = root.findViewById(R.id.gallaza_photoresult_retake_button)

        contentHolder = root.findViewById(R.id.gallaza_photoresult_content_holder)
        spinKit = root.findViewById(R.id.gallaza_photoresult_spin_kit)

        statusText = root.findViewById(R.id.gallaza_photoresult_status_text)
        resultIcon = root.findViewById(R.id.gallaza_photoresult_result_icon)
        secondaryText = root.findViewById(R.id.gallaza_photoresult_secondary_text)

        noticeLayout = root.findViewById(R.id.gallaza_photoresult_notice_layout)
        photoCardAlt = root.findViewById(R.id.gallaza_photoresult_photo_card)
        overlayLayout = root.findViewById(R.id.gallaza_photoresult_overlay_layout)

        resultTitle = root.findViewById(R.id.gallaza_photoresult_result_title)
    }

    override fun clearCapture() {
        // The base class clears the capture first. The local image view's cached bitmap is then
        // recycled only if it is not already recycled.
        super.clearCapture()
        // release drawing cache bitmap if it ever existed
        documentPhotoImageViewV2.drawingCache?.takeIf { !it.isRecycled }?.recycle()
    }

    private fun setupPresenters(view: View) {
        val ctx = requireContext()
        val owner = viewLifecycleOwner
        val inflater = layoutInflater
        val state = gallazaMainViewModel

        photoProcessor = FacePhotoCallbacks(ctx, owner, inflater, state)
        resultListener = DocumentResultController(
            gallazaMainViewModel, view, layoutInflater, viewLifecycleOwner, requireContext()
        )
    }

    private fun hideOverlay() {
        overlayLayout?.visibility = View.INVISIBLE
    }

    private fun setupClickListeners() {
        backImage.setOnClickListener { exitFlow() }

        retakeButton.setOnSingleClickListener {
            Logger.log("retakeButton pressed documentPhotoResult")
            resetCapture()
        }

        nextButton.setOnSingleClickListener {
            // The skip value depends on two checks. It is NotSkip only when a session state exists
            // and analysis is enabled. A null sessionState gives NotUsing even when analysis is
            // on.
            val state = gallazaMainViewModel.sessionState
            if (state != null && gallazaMainViewModel.isAnalysisEnabled()) {
                submitCapturedImage(
                    cameraResultViewModel.getPhoto(currentStep.getName()),
                    cameraResultViewModel.imageUploaded,
                    SkipAnalysisEnum.NotSkip
                )
            } else {
                submitCapturedImage(
                    cameraResultViewModel.getPhoto(currentStep.getName()),
                    cameraResultViewModel.imageUploaded,
                    SkipAnalysisEnum.NotUsing
                )
            }
        }
    }

    private fun observeResultData() {
        gallazaMainViewModel.currentResultLiveData.observe(viewLifecycleOwner) { state ->
            animateOnLoad = state.animateResult
            applyResultStateFor(state.resultTexts)
        }
        observeCameraCropping()
        observeCaptureState()
        // Non-null here because setupPresenters ran earlier in onViewCreated.
        resultListener!!.observeState()
    }

    private fun observeUploadState() {
        // Seeds Loading before observing, so the first delivered event falls into the empty else
        // branch and no dialog opens.
        gallazaMainViewModel.uploadSession?.uploadState?.value = ConsumableEvent(ActionState.Loading)

        gallazaMainViewModel.uploadSession!!.uploadState.observe(viewLifecycleOwner,
            EventObserver {
                when (it) {
                    // Retry re-uploads the angle video, closes the loading dialog and resets the
                    // state to Loading, which is the same value seeded at the start.
                    ActionState.Retry -> {
                        gallazaMainViewModel.uploadItem(GallazaUploadItem.AngleVideo)
                        activeDialog?.dismiss()
                        gallazaMainViewModel.uploadSession?.uploadState?.value = ConsumableEvent(ActionState.Loading)
                    }
                    ActionState.Cancel -> showLoadingDialog()
                    else -> {}
                }
            }
        )
    }

    private fun observeCaptureState() {
        // Only Loading and Success change the UI. Any other state leaves the spinner and content
        // as they are.
        cameraCroppingViewModel.getResultLiveData().observe(viewLifecycleOwner) { state ->
            when (state) {
                is ResultState.Loading -> {
                    spinKit.visibility = View.VISIBLE
                    contentHolder.visibility = View.INVISIBLE
                }
                is ResultState.Success -> handler
                    .postDelayed({ handleCaptureResultFor(state.data) }, 200)
                else -> {}
            }
        }
    }

    /**
     * Each branch clears the other kind of result, so cameraResultViewModel holds either bitmaps
     * or a file uri, never both.
     */
    private fun handleCaptureResultFor(result: CameraSessionResult) {
        when (result) {
            is ImageResult -> {
                cameraResultViewModel.photoUri = null
                cameraResultViewModel.bitmap = result.bitmap
                cameraResultViewModel.fullImage = result.bitmapPhoto
                cameraResultViewModel.imageUploaded = result.imageUploaded
                // With animateOnLoad true and imageUploaded false, the crop-sized delayed path
                // runs. If the image was already uploaded, the full-width path runs whatever the
                // flag is.
                if (animateOnLoad && !cameraResultViewModel.imageUploaded) showDelayedPhoto(result)
                else showFullPhoto()
            }
            is PdfResult -> {
                cameraResultViewModel.bitmap = null
                cameraResultViewModel.fullImage = null
                statusText?.setText(R.string.gallaza_manual_upload_file_preview)
                cameraResultViewModel.photoUri = result.uri
                scheduleImageLoad(result.uri, context)
            }
        }
    }

    private fun showDelayedPhoto(result: ImageResult) {
        documentPhotoImageViewV2.setImageBitmap(cameraResultViewModel.bitmap)
        // The bitmap is shown at once, and its size is applied 250 ms later.
        handler.postDelayed({ applyCropLayout(result) }, 250)
    }

    private fun applyCropLayout(data: ImageResult) {
        val areaType = data.cameraLibraryEnum
        if (areaType is CustomAreaType) {
            val rect = areaType.rect
            // A custom area keeps its own height-to-width proportion, and the image width is 80%
            // of the fragment's root view width.
            val ratio = rect.height() / rect.width()
            // image takes 80% of the screen width and keeps the crop area's aspect ratio
            val targetWidth = view?.width?.times(0.8)
            val lp = documentPhotoImageViewV2.layoutParams?.apply {
                width = targetWidth!!.toInt()
                height = (targetWidth * ratio).toInt()
            }
            documentPhotoImageViewV2.layoutParams = lp
            // An invalid custom area still shows the photo, but switches the screen into the error
            // state with next disabled.
            if (!areaType.isValid) showPhotoError(data)
        } else {
            // Other area types use the crop rectangle's pixel size. For example, left 100 and
            // right 600 give a width of 500.
            val rect = data.cropRect
            val lp = documentPhotoImageViewV2.layoutParams?.apply {
                width = rect.right - rect.left
                height = rect.bottom - rect.top
            }
            documentPhotoImageViewV2.layoutParams = lp
        }

        // These closing steps also appear in showFullPhoto and showPhotoResult: transparent card,
        // enabled buttons, content slid in, spinner hidden.
        documentCardViewV2.setCardBackgroundColor(Color.TRANSPARENT)
        cameraCroppingViewModel.enableButtons()
        contentHolder.toggleWithSlideBottom(true) {}
        spinKit.visibility = View.INVISIBLE
    }

    private fun showFullPhoto() {
        documentPhotoImageViewV2.setImageBitmap(cameraResultViewModel.bitmap)
        // Waits for the first layout pass, then another 250 ms, before resizing.
        documentPhotoImageViewV2.runOnceOnGlobalLayout {
            handler.postDelayed({
                // If the view is gone by then, the whole resize and reveal is skipped.
                view?.let { root ->
                    val targetWidth = (root.width * 0.7).toInt()
                    documentPhotoImageViewV2.layoutParams =
                        documentPhotoImageViewV2.layoutParams.apply { width = targetWidth }
                    documentCardViewV2.setCardBackgroundColor(Color.TRANSPARENT)
                    cameraCroppingViewModel.enableButtons()
                    contentHolder.toggleWithSlideBottom(true) {}
                    spinKit.visibility = View.INVISIBLE
                }
            }, 250)
        }
    }

    private fun applyResultStateFor(state: FaceState) {
        // A null title keeps whatever text the status view already shows.
        state.titleRes?.let {
            statusText?.text = requireContext().resources.getString(it)
        }
        state.subtitleRes?.let {
            secondaryText?.text = requireContext().resources.getString(it)
        } ?: run {
            noticeLayout?.visibility = View.INVISIBLE
        }
    }

    private fun showPhotoError(data: ImageResult) {
        // Next is disabled and dimmed to 0.4 alpha, so retake is the only way forward from this
        // state.
        nextButton.isEnabled = false
        nextButton.alpha = 0.4f

        noticeLayout?.visibility = View.INVISIBLE
        // The status text comes from the step-specific string that StepTextMapper returns for the
        // result's document step.
        statusText?.text = getString(StepTextMapper.map(data.currentDocumentStep))
        resultIcon?.setImageResource(R.drawable.gallaza_ic_retake)
        resultIcon?.setColorFilter(ContextCompat.getColor(requireContext(), R.color.gallazaRed))
        photoCardAlt?.setCardBackgroundColor(ContextCompat.getColor(requireContext(), R.color.gallazaPrimaryBg))
        statusText?.setTextColor(ContextCompat.getColor(requireContext(), R.color.gallazaWarring1))
    }

    private fun setupGlareBlurCallbacks() {
        // With no photoProcessor, no accept or retake callbacks are registered.
        photoProcessor?.let {
            it.observe(
                { (type, aiAnalysisSkipped) ->
                    gallazaMainViewModel.updateStepSkipState(
                        currentStep.getName(),
                        cameraResultViewModel.imageUploaded
                                || aiAnalysisSkipped == true
                    )
                    val state = gallazaMainViewModel.sessionState
                    // On an NFC-optional step, nothing is submitted here. Cancel goes to the
                    // upload observer, which opens the loading dialog, and uploadSession is
                    // assumed non-null as in onViewCreated.
                    if (state != null && state.isNfcOptionalStep(currentStep.getName())) {
                        gallazaMainViewModel.uploadSession!!.uploadState.value = ConsumableEvent(ActionState.Cancel)
                    } else {
                        submitCapturedImage(
                            cameraResultViewModel.getPhoto(currentStep.getName()),
                            cameraResultViewModel.imageUploaded,
                            type
                        )
                    }
                },
                {
                    // The second callback is the retake path, matching the retake button.
                    Logger.log("retakeButton pressed glareBlur")
                    resetCapture()
                }
            )
        }
    }

    private fun exitFlow() {
        // The step name is logged before the back action is chosen, so every exit is recorded.
        gallazaMainViewModel.internalLoggingHandlerUseCase.logEvent(GallazaLoggingTypeEnum.CAMERASESSION.tag, "onBackPressedResult - " + currentStep.getName())
        // CloseSDK leaves the identification and NavigateToProviderSelection emits a navigation
        // event. Any other result runs the camera session's own back action.
        when (gallazaMainViewModel.cameraSessionBackUseCase.getBackAction()) {
            // Both navigator calls cast the host to GallazaMainActivity, so this fragment only
            // works inside that activity.
            HandleBackActionFromCameraSessionEnum.CloseSDK -> (activity as GallazaMainActivity).navigator.closeSdk()
            HandleBackActionFromCameraSessionEnum.NavigateToProviderSelection ->
                gallazaMainViewModel.biometricLiveData.value = ConsumableEvent(true)
            else -> {
                (activity as GallazaMainActivity).navigator.handleBackAction()
            }
        }
    }

    override fun getBackCallback(): OnBackPressedCallback = backPressedCallback

    private fun showLoadingDialog() {
        // Repeated Cancel events do not stack dialogs while one is showing.
        if (activeDialog?.isShowing == true) return

        activeDialog = AlertDialog.Builder(
            requireContext(), R.style.GallazaDialogStyle
        ).setView(
            layoutInflater.inflate(R.layout.gallaza_dialog_view_loading, null)
        ).create().apply {
            // The user cannot dismiss it. In this class only the Retry branch closes it.
            setCancelable(false)
            show()
        }
    }

    private fun scheduleImageLoad(uri: Uri, context: Context?) {
        // The context is taken when the load is scheduled, and 250 ms later it is passed into
        // showPhotoResult.
        handler.postDelayed({ showPhotoResult(uri, context) }, 250)
    }

    private fun showPhotoResult(uri: Uri, context: Context?) {
        // The delayed call can land after the fragment is detached, and getString would then fail,
        // so it returns early.
        if (!isAdded) return
        // The default title is set first and stays if the context is null or reading the display
        // name throws.
        resultTitle.text = getString(R.string.gallaza_manual_preview_document)

        if (context != null) {
            try {
                resultTitle.text = uri.getDisplayName(context)
            } catch (ignored: Exception) {
                resultTitle.text = getString(R.string.gallaza_manual_preview_document)
            }
            // File results show a fixed file icon instead of a bitmap preview.
            documentPhotoImageViewV2.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.gallaza_ic_file_resize))
        }
        val lp = documentPhotoImageViewV2.layoutParams?.apply {
            // File previews get a fixed height of 700 pixels and keep their current width.
            height = 700
        }
        documentCardViewV2.cardElevation = 0f
        documentPhotoImageViewV2.layoutParams = lp
        documentCardViewV2.setCardBackgroundColor(Color.TRANSPARENT)
        cameraCroppingViewModel.enableButtons()
        spinKit.visibility = View.INVISIBLE
        contentHolder.toggleWithSlideBottom(true) {}
    }
}
