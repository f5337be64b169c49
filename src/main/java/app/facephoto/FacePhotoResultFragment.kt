/*
 * Shows the outcome of a face photo capture and forwards the confirmed bitmap for upload. onCreate
 * takes the main view model and its logging use case from the hosting activity. onViewCreated then
 * adds the activity's cropping view model and starts tracking the current step, so the onCreate
 * setup must come first. Subclasses bind the views and call observeButtonsState to mirror the
 * enabled state of the retake and next buttons. They also call submitBitmap, which checks the
 * image, logs the step and hands an upload item to the main view model.
 */
package app.facephoto

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.ViewModelProvider
import app.gallaza.camera.CameraResultFragment
import app.gallaza.flow.GallazaMainViewModel
import app.instructions.FacePhotoCallbacks
import com.gallaza.gallazaSdk.api.logging.GallazaLoggingTypeEnum
import com.gallaza.gallazaSdk.camerasession.commoncamerasession.domain.model.SkipAnalysisEnum
import com.gallaza.gallazaSdk.core.domain.models.GallazaUploadItem
import com.gallaza.gallazaSdk.core.presentation.view.DIProvidingBaseActivity
import com.gallaza.gallazaSdk.logging.domain.GallazaInternalLoggingHandlerUseCase
import cropping.CameraCroppingViewModel
import documents.DocumentStep
import logging.Logger
import gallaza.zoom.liveness.LivenessViewModel
import app.photo.CapturedBitmap

open class FacePhotoResultFragment : CameraResultFragment() {

    protected lateinit var backImage: ImageView

    protected lateinit var retakeButton: View
    protected lateinit var nextButton: Button
    protected lateinit var imageViewResult: ImageView

    protected lateinit var gallazaMainViewModel: GallazaMainViewModel
    protected lateinit var cameraCroppingViewModel: CameraCroppingViewModel

    private lateinit var facePhotoViewModel: LivenessViewModel

    /**
     * Optional; when set, its dialogs are dismissed as the view is destroyed.
     */
    protected var callbacks: FacePhotoCallbacks? = null

    /**
     * Filled by the current-step observer; reading it before the first step arrives throws, as it
     * is lateinit.
     */
    protected lateinit var currentStep: DocumentStep

    /**
     * Set only in onCreate from the main view model; when null, logging calls are skipped through
     * the safe call.
     */
    protected var loggingUseCase: GallazaInternalLoggingHandlerUseCase? = null
        private set


    override fun onDestroyView() {
        super.onDestroyView()
        Logger.screenDestroyed(FacePhotoResultFragment::class.java.simpleName)

        callbacks?.dismissDialogs()
    }

    override fun onPause() {
        super.onPause()

        Logger.lifecycleEvent("onPauseFacePhotoResult")
    }

    override fun onResume() {
        super.onResume()

        Logger.lifecycleEvent("onResumeFacePhotoResult")
    }

    override fun onStart() {
        super.onStart()

        Logger.lifecycleEvent("onStartFacePhotoResult")
    }

    override fun onStop() {
        super.onStop()

        Logger.lifecycleEvent("onStopFacePhotoResult")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The activity's instance, so this fragment shares it with the camera screens of the same
        // activity.
        cameraCroppingViewModel = (activity as DIProvidingBaseActivity).documentViewModel

        observeCurrentStep()
    }

    /**
     * Returns early, with no log and no upload, when a face or document bitmap has no image; any
     * other CapturedBitmap type passes the check.
     */
    protected fun submitBitmap(capturedBitmap: CapturedBitmap, forAirPassport: Boolean, skipAnalysisEnum: SkipAnalysisEnum) {
        // Nothing to upload when the captured bitmap is missing
        if (capturedBitmap is CapturedBitmap.FacePhotoBitmap) {
            if (capturedBitmap.bitmap == null) {
                return
            }
        } else if (capturedBitmap is CapturedBitmap.DocumentBitmap) {
            if (capturedBitmap.photo == null) {
                return
            }
        }

        // Needs currentStep to have been delivered by the step observer.
        loggingUseCase?.logEvent(GallazaLoggingTypeEnum.CAMERASESSION.tag, "confirmButtonPressed - ${currentStep.getName()}")

        Logger.debug("nextButton pressed facePhotoResult")

        gallazaMainViewModel.handleUploadResult(
            gallazaUploadItem = GallazaUploadItem.BitmapUpload(capturedBitmap, forAirPassport),
            skipAnalysisEnum = skipAnalysisEnum
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Process-wide switch, set before super.onCreate so it already holds for views inflated
        // afterwards.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        super.onCreate(savedInstanceState)
        Logger.lifecycleEvent("onCreateFacePhotoResult")

        // Scoped to the activity, so every fragment that asks the activity's provider gets the
        // same instance.
        facePhotoViewModel = ViewModelProvider(requireActivity()).get(LivenessViewModel::class.java)
        // The cast throws if the host activity is not a DIProvidingBaseActivity.
        gallazaMainViewModel = (activity as DIProvidingBaseActivity).mainViewModel
        loggingUseCase = gallazaMainViewModel.internalLoggingHandlerUseCase
    }

    private fun observeCurrentStep() {
        // Bound to the view lifecycle, so updates stop when the view is destroyed and the latest
        // step is redelivered to a recreated view.
        gallazaMainViewModel.currentStepLiveData.observe(viewLifecycleOwner) { combinedStep ->
            currentStep = combinedStep
        }
    }

    protected fun observeButtonsState() {
        // retakeButton and nextButton must be assigned, and the view created, before this is
        // called.
        cameraCroppingViewModel.getButtonsState().observe(viewLifecycleOwner) { buttonsState ->
            if (buttonsState == null) return@observe

            Logger.debug("facePhotoResult buttons state: $buttonsState")

            retakeButton.isEnabled = buttonsState.retakeEnabled
            nextButton.isEnabled = buttonsState.nextEnabled
        }
    }
}
