/*
 * Shows the result of a face photo capture during face authentication, on top of
 * FacePhotoResultFragment2. The cropping view model supplies a result flow and an ID bundle flow.
 * Once a success is present, plus a bundle on API 26 and above, the captured image is displayed
 * after a short delay. A retake clears both flows and any pending callbacks. The retake-flag path
 * instead sends the full image to the face-matching view model behind a loading dialog. All
 * delayed work goes through one main-thread handler, which is cleared on retake and when the view
 * is destroyed.
 */
package app.faceauth

import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import app.facephoto.FacePhotoResultFragment2
import app.ids.DrawableRes
import app.ids.LayoutRes
import app.ids.ThemeResourceIds
import app.lifecycle.ConsumableEvent
import app.ui2.TimingConstants
import camerasession.result.CameraSessionResult
import app.photo.CapturedBitmap
import com.gallaza.gallazaSdk.faceauthentication.domain.models.FaceAuthenticationMethod
import com.gallaza.gallazaSdk.faceauthentication.view.FaceAuthenticationActivity
import documents.DocumentStep
import faceauth.viewmodel.FaceAuthViewModel
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import app.result.ResultState as Resource

class FaceAuthenticationFacePhotoResultFragment : FacePhotoResultFragment2() {
    /**
     * Set in onViewCreated from the host activity; any method that reads it before then throws,
     * because it is lateinit.
     */
    private lateinit var faceAuthenticationViewModel: FaceAuthViewModel
    /**
     * Every delayed task here is posted to this one handler, so removeCallbacksAndMessages(null)
     * cancels timeouts and pending displays together.
     */
    private val resultDisplayHandler = Handler(Looper.getMainLooper())
    private var loadingDialog: AlertDialog? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Assumes the host is a FaceAuthenticationActivity; any other host fails this cast.
        faceAuthenticationViewModel = (activity as FaceAuthenticationActivity).livenessConfig
        currentStep = DocumentStep.SimpleStep("FACE")

        // The image is swapped only when onboarding is skipped and the method is face matching,
        // the same condition exitFlow checks.
        if (gallazaMainViewModel.gallazaSettings.faceAuthenticationInitialization.gallazaFaceAuthUISettings.skipOnBoardingView) {
            if (faceAuthenticationViewModel.faceAuthenticationInfoStore.method == FaceAuthenticationMethod.FACE_MATCHING) {
                imageViewResult.setImageResource(DrawableRes.faceMatchingImage)
            }
        }
    }

    override fun getRetakeFlag() {
        // Cancels pending displays and timeouts and empties both flows, so a stale success cannot
        // appear while matching runs.
        resultDisplayHandler.removeCallbacksAndMessages(null)
        cameraCroppingViewModel.getResultFlowValue().value = null
        cameraCroppingViewModel.getBundleFlow().value = null
        showLoadingDialog()

        // With no full image there is nothing to match, so it falls back to a plain retake.
        if (cameraResultViewModel.fullImage != null) {
            cameraResultViewModel.fullImage!!.also {
                gallazaMainViewModel.preparePhotoForFaceAuthentication(CapturedBitmap.DocumentBitmap(it)) { portraitImage ->
                    faceAuthenticationViewModel.matchFace(activity as FaceAuthenticationActivity, portraitImage, cameraCroppingViewModel.getBundleDataValue())
                }
            }
        } else {
            retakePhoto(null)
        }
    }

    override fun getLoadingVisibility() {
        // Loading shows the spinner and hides the content. Success is copied into the result flow
        // that observeIdBundle collects. Other states are ignored.
        cameraCroppingViewModel.getResultLiveData().observe(viewLifecycleOwner) { result ->
            when (result) {
                is Resource.Loading -> {
                    spinKit.visibility = View.VISIBLE
                    contentHolder.visibility = View.INVISIBLE

                    // Each Loading emission posts its own timeout check. If no result was stored
                    // after LONG_DELAY, or on API 26+ no bundle arrived, the capture counts as
                    // failed and is retaken.
                    resultDisplayHandler.postDelayed({
                        if (cameraCroppingViewModel.getResultFlowValue().value == null || (cameraCroppingViewModel.getBundleDataValue() == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)) {
                            retakePhoto(null)
                        }
                    }, TimingConstants.LONG_DELAY)
                }
                is Resource.Success -> cameraCroppingViewModel.getResultFlowValue().value = result
                else -> Unit
            }
        }

        // Tied to the view's lifecycle, so collection stops when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            observeIdBundle()
        }
    }

    private suspend fun observeIdBundle() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Emits null until both values are non-null, so the image shows only once a bundle and
            // a result both exist.
            cameraCroppingViewModel.getBundleFlow().combine(cameraCroppingViewModel.getResultFlowValue()) { bundle, result ->
                if (bundle != null && result != null) Pair(bundle, result) else null
            }.collect {
                it?.let { (_, result) ->
                    if (result !is Resource.Loading) {
                        // For example, bundle set and result Success leads to a display after 350
                        // ms; Loading and any other state do nothing.
                        when (result) {
                            is Resource.Success -> resultDisplayHandler.postDelayed({ showCapturedResult(result.data as CameraSessionResult.ImageResult) }, 350L)
                            else -> Unit
                        }
                    }
                }
            }
        } else {
            // Below API 26 no bundle is required, so a success alone triggers the display.
            cameraCroppingViewModel.getResultFlowValue().collect { result ->
                when (val r = result) {
                    is Resource.Loading -> {
                        // Do nothing
                    }
                    is Resource.Success -> resultDisplayHandler.postDelayed({ showCapturedResult(r.data as CameraSessionResult.ImageResult) }, 350L)
                    else -> Unit
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The dialog uses this view's context, so it is dismissed together with the pending
        // callbacks.
        loadingDialog?.dismiss()
        resultDisplayHandler.removeCallbacksAndMessages(null)
    }

    override fun resetRetake() {
        faceAuthenticationViewModel.retryEvent.value = ConsumableEvent(false)
    }

    private fun showLoadingDialog() {
        // Stops a second dialog from stacking up when the retake flag fires again.
        if (loadingDialog?.isShowing == true) return

        loadingDialog = AlertDialog.Builder(requireContext(), ThemeResourceIds.loadingDialogTheme).apply {
            setView(layoutInflater.inflate(LayoutRes.blurLoadingV2, null))
        }.create().also {
            // The user cannot dismiss it while matching runs; in this class it is closed only in
            // onDestroyView.
            it.setCancelable(false)
            it.show()
        }
    }

    override fun exitFlow() {
        // User skipped onboarding and is doing face matching, so the onboarding view is not shown.
        if (gallazaMainViewModel.gallazaSettings.faceAuthenticationInitialization.gallazaFaceAuthUISettings.skipOnBoardingView && faceAuthenticationViewModel.faceAuthenticationInfoStore.method == FaceAuthenticationMethod.FACE_MATCHING) {
            (activity as FaceAuthenticationActivity).navigator.navigateNext()
        } else {
            // Otherwise onboarding is requested through a one-shot event.
            faceAuthenticationViewModel.showOnBoardingEvent.value = ConsumableEvent(true)
        }
    }

    override fun retakePhoto(btmp: Bitmap?) {
        // Same reset as in getRetakeFlag, so a delayed display or timeout cannot fire after the
        // parent starts a new capture.
        resultDisplayHandler.removeCallbacksAndMessages(null)
        cameraCroppingViewModel.getResultFlowValue().value = null
        cameraCroppingViewModel.getBundleFlow().value = null
        super.retakePhoto(btmp)
    }
}
