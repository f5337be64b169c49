package app.camera.base

import app.gallaza.camera.BaseGallazaFragment
import app.gallaza.flow.GallazaMainViewModel
import app.lifecycle.ConsumableEvent
import camera2.CameraSessionViewModel
import com.gallaza.gallazaSdk.sharedcamerasession.domain.PermissionsDelegateUtil
import cropping.CameraCroppingViewModel

/**
 * The base of the document and face camera screens: the view models and permission delegate of
 * BaseGallazaFragment under the names the camera screens use, and the camera-permission outcome.
 */
open class BaseCameraFragment : BaseGallazaFragment() {
    val mainViewModel: GallazaMainViewModel get() = gallazaMainViewModel
    val croppingViewModel: CameraCroppingViewModel get() = cameraCroppingViewModel
    val sessionViewModel: CameraSessionViewModel get() = cameraSessionViewModel
    val permissionsDelegate: PermissionsDelegateUtil get() = permissionsDelegateUtil

    /**
     * The camera was refused: the flow shows the camera permission screen, which leads to the app
     * settings.
     */
    protected fun showPermissionDenied() {
        mainViewModel.identificationFlowState.value = ConsumableEvent(true)
    }

    /** Refreshes the document UI each time the screen resumes. */
    open fun showDocumentUiOnResume() {
    }

    override fun onResume() {
        super.onResume()
        showDocumentUiOnResume()
    }
}
