/*
 * Watches the app-in-background LiveData: going to the background starts a timer, and returning
 * cancels it and, once no time remains, checks for leftover capture or result fragments by tag. If
 * any is present and the flow is not face authentication, it either finishes the step or turns off
 * fragment saving, depending on the background flag and the activity's paused state. execute
 * registers a new observer on each call.
 */
package app.flow

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import app.gallaza.flow.GallazaMainViewModel
import com.gallaza.gallazaSdk.core.presentation.view.DIProvidingBaseActivity
import faceauth.viewmodel.FaceAuthViewModel
import logging.Logger

internal class ResumeCameraPreviewObserver(
    private val activity: AppCompatActivity,
    private val gallazaMainViewModel: GallazaMainViewModel,
    private val supportFragmentManager: FragmentManager,
    private var removeFragmentsBySDKRequirementsUseCase: RemoveFragmentsBySdkRequirementsUseCase,
    private val faceAuthenticationViewModel: FaceAuthViewModel?,
    private val navigateAfterBackgroundEventUseCase: StepFinisher
) : CloseListener {

    override fun execute() {
        gallazaMainViewModel.appInBackgroundLiveData.observe(activity) {
            // A null value does nothing; false means foreground, and true means background.
            if (it != null && !it) {
                Logger.log("onResumeCameraPreviewActivityFromLifecycleOwner")
                resumeCameraFlow()
            } else if (it == true) {
                // The time in the background is counted from here.
                gallazaMainViewModel.backgroundTimer.startTimer()
            }
        }
    }

    private fun resumeCameraFlow() {
        gallazaMainViewModel.backgroundTimer.cancelTimer()
        // The timer is cancelled on every return; only when remainingMillis is zero or less are
        // the fragments examined, and otherwise nothing else happens.
        if (gallazaMainViewModel.backgroundTimer.remainingMillis <= 0) {
            handleLeftoverFragments()
        }
    }

    private fun handleLeftoverFragments() {
        val documentsCapturePreview =
            supportFragmentManager.findFragmentByTag("DocumentsCameraSessionFragment")
        val faceCameraPreviewFragment =
            supportFragmentManager.findFragmentByTag("FACE_CAMERA_SESSION_FRAGMENT")
        val documentCapturePhotoResult =
            supportFragmentManager.findFragmentByTag("DOCUMENT_PHOTO_RESULT_FRAGMENT")
        val selfiePhotoResult =
            supportFragmentManager.findFragmentByTag("FACE_CAMERA_RESULT_FRAGMENT")
        val confirmationChecklist =
            supportFragmentManager.findFragmentByTag("ConfirmationFragment")
        val faceAuthenticationFaceCamera = supportFragmentManager.findFragmentByTag("FaceAuthenticationFaceCameraFragment")
        val faceAuthenticationPhotoResult = supportFragmentManager.findFragmentByTag("FaceAuthenticationFacePhotoResultFragment")
        // Any one of the seven tags is enough, while face authentication skips all handling.
        if ((documentsCapturePreview != null ||
            faceCameraPreviewFragment != null ||
            documentCapturePhotoResult != null ||
            selfiePhotoResult != null ||
            confirmationChecklist != null ||
            faceAuthenticationFaceCamera != null ||
            faceAuthenticationPhotoResult != null) &&
            !gallazaMainViewModel.gallazaSettings.faceAuthenticationInitialization.isFaceAuthentication()
        ) {
            // Finishing requires the background flag to be exactly false, not null, and the
            // activity not paused; the cast throws if the activity is not a
            // DIProvidingBaseActivity.
            if (gallazaMainViewModel.backgroundLiveData.value == false &&
                !(activity as DIProvidingBaseActivity).isPausedState()
            ) {
                navigateAfterBackgroundEventUseCase.finish()
            } else {
                gallazaMainViewModel.setSaveFragments(false)
            }
        }
    }
}
