/*
 * Shows a captured face or document photo for confirmation and turns the user's choice into either
 * an upload or a retake through the activity's GallazaMainViewModel. onCreate and onViewCreated
 * fetch the view models that later methods need. Submitting for a zoom liveness document sets
 * cameraResultViewModel.isCaptureLocked, stops the camera session and observes LivenessViewModel,
 * whose states drive sessionConfig, which reports back through onResult.
 */
package app.photoresult

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider

import app.ids.ColorRes
import app.ids.ResourceIds
import app.ids.ThemeResourceIds
import app.gallaza.camera.CameraResultFragment
import app.instructions.FacePhotoCallbacks
import app.lifecycle.ConsumableEvent
import app.lifecycle.EventObserver
import app.lifecycle.observeOnce
import app.verification.LivenessCustomizationFactory
import app.gallaza.flow.GallazaMainViewModel
import callbacks.ResultCallback

import com.facetec.sdk.FaceTecSessionStatus
import com.gallaza.gallazaSdk.SdkResponseModels.GallazaError
import com.gallaza.gallazaSdk.SdkResponseModels.GallazaErrorResponse
import com.gallaza.gallazaSdk.api.logging.GallazaLoggingTypeEnum
import com.gallaza.gallazaSdk.camerasession.commoncamerasession.domain.model.SkipAnalysisEnum
import com.gallaza.gallazaSdk.core.domain.models.GallazaUploadItem
import com.gallaza.gallazaSdk.core.presentation.view.GallazaMainActivity
import com.gallaza.gallazaSdk.logging.domain.GallazaInternalLoggingHandlerUseCase

import cropping.CameraCroppingViewModel
import documents.DocumentStep
import errors.GallazaErrorMessages as LivenessErrorMessages
import logging.Logger
import gallaza.capture.ui.DocumentResultController
import gallaza.zoom.liveness.LivenessViewModel
import app.photo.CapturedBitmap
import livenessstate.LivenessResult as LivenessSessionState
import liveness.LivenessUiState
import app.cropping.ButtonState

/**
 * Most methods hard-cast activity to GallazaMainActivity, so any other host throws
 * ClassCastException.
 */
open class PhotoResultFragment : CameraResultFragment(), ResultCallback {
    /**
     * Never assigned in this class; these views must be set before a button state arrives, or
     * reading them throws UninitializedPropertyAccessException.
     */
    protected lateinit var nextButton: Button
    protected lateinit var backImage: ImageView
    protected lateinit var retakeButton: View
    private var errorDialog: AlertDialog? = null
    var activeDialog: AlertDialog? = null
    /**
     * Kept current by observeCombinedStep; the upload and retake log messages read it, so they
     * throw before the first step arrives.
     */
    protected lateinit var currentStep: DocumentStep
    private var loggingHandler: GallazaInternalLoggingHandlerUseCase? = null

    protected lateinit var gallazaMainViewModel: GallazaMainViewModel
    protected lateinit var cameraCroppingViewModel: CameraCroppingViewModel
    /**
     * Activity-scoped, so the liveness state is shared across the activity.
     */
    private lateinit var livenessesViewModel: LivenessViewModel

    protected var photoProcessor: FacePhotoCallbacks? = null
    protected var resultListener: DocumentResultController? = null

    private fun showErrorDialog() {
        val builder: AlertDialog.Builder =
            AlertDialog.Builder(requireActivity(), ThemeResourceIds.dialogTheme)
        builder.setTitle(getString(ResourceIds.errorTitle))
        builder.setMessage(getString(ResourceIds.errorMessage))
        builder.setPositiveButton(android.R.string.ok) { dialog, _ ->
            onErrorDialogOk(
                dialog
            )
        }
        // getButton returns a button only after show(), so it is recolored afterwards. Being
        // non-cancelable, the dialog closes only through OK.
        errorDialog = builder.create()
        errorDialog?.apply {
            show()
            setCancelable(false)

            getButton(AlertDialog.BUTTON_POSITIVE)?.setTextColor(
                ContextCompat.getColor(
                    requireActivity(),
                    ColorRes.errorButton
                )
            )
        }
    }

    /**
     * resetCapture also clears the rejected photo and requests a retake.
     */
    private fun onErrorDialogOk(dialog: DialogInterface) {
        dialog.dismiss()
        resetCapture()
    }

    /**
     * The observer is bound to viewLifecycleOwner, so a recreated view needs it registered again.
     */
    private fun observeLivenessSession() {
        gallazaMainViewModel.setCameraSessionEnabled(false)
        livenessesViewModel.livenessLiveData.observeOnce(viewLifecycleOwner, ::handleLivenessState)
    }

    /**
     * Idle shows loading, Observing attaches sessionConfig with this fragment as ResultCallback,
     * and Error reports a fatal error. Null and other states do nothing.
     */
    private fun handleLivenessState(livenessSessionState: LivenessSessionState?) {
        when (livenessSessionState) {
            LivenessSessionState.Idle -> {
                (activity as GallazaMainActivity).sessionConfig?.showLoading()
            }
            is LivenessSessionState.Observing -> {
                (activity as? GallazaMainActivity)?.sessionConfig?.attach(viewLifecycleOwner, this)
            }
            is LivenessSessionState.Error -> {
                // The message lookup needs requireActivity(), which throws once detached.
                if (activity == null) return

                gallazaMainViewModel.reportFatalError(
                    GallazaError(
                        GallazaErrorResponse(
                            LivenessErrorMessages.errorKey(),
                            LivenessErrorMessages.getMessage(requireActivity(), LivenessErrorMessages.errorKey())
                        ),
                        true,
                        1200
                    )
                )
            }
            else -> {}
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger.info("onDestroyDocumentPhotoResult")
        photoProcessor?.dismissDialogs()
    }

    /**
     * sessionConfig is told before super, while the view still exists.
     */
    override fun onDestroyView() {
        (activity as GallazaMainActivity).sessionConfig?.onDestroyView()
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        Logger.info("onPauseDocumentPhotoResult")
    }

    override fun onResume() {
        super.onResume()
        Logger.info("onResumeDocumentPhotoResult")
        hideProgress()
        // A lock still set on resume is shown as the error mapped from FaceTec's CONTEXT_SWITCH
        // status.
        if (cameraResultViewModel.isCaptureLocked) {
            (activity as GallazaMainActivity).sessionConfig?.showError(
                LivenessCustomizationFactory.mapSessionStatus(FaceTecSessionStatus.CONTEXT_SWITCH)
            )
        }
    }

    override fun onStart() {
        super.onStart()
        Logger.info("onStartDocumentPhotoResult")
    }

    override fun onStop() {
        super.onStop()
        Logger.info("onStopDocumentPhotoResult")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Assigned here, so observeCameraCropping must not run before onViewCreated.
        cameraCroppingViewModel = (activity as GallazaMainActivity).documentViewModel
        observeCombinedStep()
        // On recreation with the lock set, the liveness observer is registered again for the new
        // view.
        if (savedInstanceState != null
            && cameraResultViewModel.isCaptureLocked
        ) {
            observeLivenessSession()
        }
    }

    /**
     * Only Error and Dismissed act; every other state is ignored.
     */
    override fun onResult(livenessSessionResponseState: LivenessUiState) {
        when (livenessSessionResponseState) {
            is LivenessUiState.Error -> {
                val identificationResultsStore = gallazaMainViewModel.identificationResultsStore
                // An error is shown only for a zoom liveness document; otherwise it is dropped.
                if (identificationResultsStore == null ||
                    !identificationResultsStore.isZoomLivenessForDocument(
                        gallazaMainViewModel.currentDocumentStore.getCurrentDocument()
                    )
                ) {
                    return
                }
                (activity as? GallazaMainActivity)?.sessionConfig?.showError(livenessSessionResponseState.code)
            }
            is LivenessUiState.Dismissed -> {
                (activity as? GallazaMainActivity)?.sessionConfig?.dismissError()
            }

            is LivenessUiState.Loading -> {

            }
            is LivenessUiState.Processing -> {

            }
            is LivenessUiState.Done -> {

            }
            else -> {}
        }
    }

    /**
     * Returns without uploading when there is no image or capture is locked. A stored photoUri is
     * preferred over the bitmap and is sent as a base64 PdfUpload; otherwise a BitmapUpload is
     * sent.
     */
    protected fun submitCapturedImage(
        bitmap: CapturedBitmap,
        setDocumentUploaded: Boolean,
        skipAnalysisEnum: SkipAnalysisEnum
    ) {
        // A bitmap counts as empty only if its own image field and photoUri are both null.
        when (bitmap) {
            is CapturedBitmap.FacePhotoBitmap -> {
                if (bitmap.bitmap == null
                    && cameraResultViewModel.photoUri == null
                ) return
            }
            is CapturedBitmap.DocumentBitmap -> {
                if (bitmap.photo == null
                    && cameraResultViewModel.photoUri == null
                ) return
            }
        }

        // The lock is set below, so a repeated press returns here instead of uploading twice.
        if (cameraResultViewModel.isCaptureLocked) return

        loggingHandler?.logEvent(
            GallazaLoggingTypeEnum.CAMERASESSION.tag,
            "confirmButtonPressed - " + currentStep.getName()
        )

        Logger.debug("nextButton pressed documentPhotoResult")

        val identificationResultsStore = gallazaMainViewModel.identificationResultsStore
        // The liveness step needs a zoom liveness document, a skip value other than NotSkip and no
        // multiple onboarding.
        if (identificationResultsStore != null && identificationResultsStore.isZoomLivenessForDocument(gallazaMainViewModel.currentDocumentStore.getCurrentDocument())
            && skipAnalysisEnum != SkipAnalysisEnum.NotSkip
        ) {
            val currentResultsStore = gallazaMainViewModel.identificationResultsStore
            if (currentResultsStore != null && !currentResultsStore.isMultipleOnboarding()) {
                // onResume and onViewCreated check this lock.
                cameraResultViewModel.isCaptureLocked = true
                gallazaMainViewModel.setCameraSessionEnabled(false)
                observeLivenessSession()
            }
        }

        // The URI path keeps Success but turns any other skip value into NotSkip; the bitmap path
        // passes it unchanged. A null base64 result shows the error dialog.
        cameraResultViewModel.photoUri?.let {
            val base64Photo = gallazaMainViewModel
                .internalStorageManager
                .encodeToBase64(it)
            if (base64Photo != null) {
                gallazaMainViewModel.handleUploadResult(
                    GallazaUploadItem.PdfUpload(base64Photo),
                    if (skipAnalysisEnum == SkipAnalysisEnum.Success) skipAnalysisEnum else SkipAnalysisEnum.NotSkip
                )
            } else {
                showErrorDialog()
            }
        } ?: run {
            gallazaMainViewModel.handleUploadResult(
                GallazaUploadItem.BitmapUpload(bitmap, setDocumentUploaded),
                skipAnalysisEnum
            )
        }
    }

    /**
     * Re-enables the camera session for zoom liveness documents, clears the capture, then signals
     * the retake.
     */
    protected fun resetCapture() {
        val identificationResultsStore = gallazaMainViewModel.identificationResultsStore
        if (identificationResultsStore != null &&
            identificationResultsStore.isZoomLivenessForDocument(gallazaMainViewModel.currentDocumentStore.getCurrentDocument())
        ) {
                gallazaMainViewModel.setCameraSessionEnabled(true)
        }

        clearCapture()
        gallazaMainViewModel.setRetakeButtonPressed(true)
    }

    /**
     * Open for subclass cleanup. Clearing both URIs makes the next submit take the bitmap path.
     */
    protected open fun clearCapture() {
        loggingHandler?.logEvent(
            GallazaLoggingTypeEnum.CAMERASESSION.tag,
            "retakeButtonPressed - " + currentStep.getName()
        )

        gallazaMainViewModel.setFaceUploadEnabled(false)
        gallazaMainViewModel.setPhotoUploadEnabled(true)
        gallazaMainViewModel.documentPreviewLiveData.value = ConsumableEvent(false)
        cameraResultViewModel.photoUri = null
        cameraResultViewModel.croppedPhotoUri = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so views inflated afterwards can load vector drawables.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        super.onCreate(savedInstanceState)
        Logger.info("onCreateDocumentPhotoResult")
        livenessesViewModel = ViewModelProvider(requireActivity()).get(LivenessViewModel::class.java)

        // Hard cast: this fragment must be hosted by GallazaMainActivity.
        gallazaMainViewModel = (activity as GallazaMainActivity).mainViewModel
        // Reads gallazaMainViewModel, so it must follow that assignment.
        loggingHandler = gallazaMainViewModel.internalLoggingHandlerUseCase
    }

    private fun hideProgress() {
        (activity as GallazaMainActivity).sessionConfig?.dismissLoading()
    }

    private fun observeCombinedStep() {
        gallazaMainViewModel.currentStepLiveData.observe(
            viewLifecycleOwner
        ) { combinedStep: DocumentStep -> currentStep = combinedStep }
    }

    /**
     * Starts liveness observation only when the delivered value is true.
     */
    fun observeRetakeRequests() {
        gallazaMainViewModel
            .documentUpdatedLiveData
            .observeOnce(
                viewLifecycleOwner,
                EventObserver { shouldRetake: Boolean ->
                    if (shouldRetake) {
                        observeLivenessSession()
                    }
                }
            )
    }

    protected fun observeCameraCropping() {
        cameraCroppingViewModel.getButtonsState().observe(
            viewLifecycleOwner,
            { state: ButtonState? -> updateButtonStates(state) }
        )
    }

    private fun updateButtonStates(state: ButtonState?) {
        // A null state leaves both buttons unchanged.
        state ?: return
        retakeButton.isEnabled = state.retakeEnabled
        // While nextButton's alpha is exactly 0.4F, its enabled flag is left unchanged.
        if (nextButton.alpha != 0.4F) {
            nextButton.isEnabled = state.nextEnabled
        }
        Logger.debug("documentPhotoResult buttons state: $state")
    }

}
