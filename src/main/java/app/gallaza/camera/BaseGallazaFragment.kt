/*
 * Base fragment for the camera screens that wires in shared view models and tracks camera
 * permission. onCreate takes the main view model and its logging handler from the host activity.
 * onViewCreated then builds the permission helper and the cropping and camera-session view models,
 * and re-reads the permission state, as onResume does. Subclasses call loadBitmap to decode a
 * picked image, showPermissionDialog to explain the permission, and resetPermissionState to clear
 * permissions and notify the main view model.
 */
package app.gallaza.camera

import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import app.ids.ColorRes
import app.ids.ResourceIds
import app.ids.ThemeResourceIds
import app.gallaza.flow.GallazaMainViewModel
import app.lifecycle.ConsumableEvent
import camera2.CameraSessionViewModel
import com.gallaza.gallazaSdk.core.presentation.view.DIProvidingBaseActivity
import com.gallaza.gallazaSdk.logging.domain.GallazaInternalLoggingHandlerUseCase
import cropping.CameraCroppingViewModel
import documents.DocumentStep
import java.io.IOException
import partnerfragment.PartnerInfoFragment
import com.gallaza.gallazaSdk.sharedcamerasession.domain.PermissionsDelegateUtil

open class BaseGallazaFragment : PartnerInfoFragment() {

    /**
     * Created in onViewCreated, so every permission call, including refreshPermissionsState, must
     * come after the view exists.
     */
    lateinit var permissionsDelegateUtil: PermissionsDelegateUtil
    protected lateinit var cameraCroppingViewModel: CameraCroppingViewModel
    protected lateinit var gallazaMainViewModel: GallazaMainViewModel
    protected lateinit var cameraSessionViewModel: CameraSessionViewModel
    protected lateinit var currentStep: DocumentStep
    protected var loggingHandler: GallazaInternalLoggingHandlerUseCase? = null
    /**
     * Bound to the main looper, so anything posted to it runs on the UI thread whichever thread
     * posts it.
     */
    protected val mainHandler = android.os.Handler(Looper.getMainLooper())

    var permissionsGranted = false
        private set
    private var permissionDialog: AlertDialog? = null

    override fun onResume() {
        super.onResume()

        // Re-checking here picks up a permission granted or revoked in system settings while the
        // fragment was paused.
        refreshPermissionsState()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        permissionsDelegateUtil = PermissionsDelegateUtil(this)
        // The cast throws ClassCastException unless the host is a DIProvidingBaseActivity.
        cameraCroppingViewModel = (activity as DIProvidingBaseActivity).documentViewModel
        // Scoped to this fragment, so each instance gets its own session view model.
        cameraSessionViewModel = ViewModelProvider(this).get(CameraSessionViewModel::class.java)

        refreshPermissionsState()
    }

    /**
     * ImageDecoder exists only from API 28, so older devices fall back to MediaStore; either path
     * throws IOException if the URI cannot be read.
     */
    @Throws(IOException::class)
    protected fun loadBitmap(selectedPhotoUri: Uri): Bitmap =
        // Only for Android 9+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val source: ImageDecoder.Source =
                ImageDecoder.createSource(requireContext().contentResolver, selectedPhotoUri)

            ImageDecoder.decodeBitmap(source)
        } else {
            MediaStore.Images.Media.getBitmap(requireContext().contentResolver, selectedPhotoUri)
        }

    protected fun resetPermissionState() {
        permissionsDelegateUtil.resetPermissions()
        // postValue hands the event to the main thread later, so it may be called from any thread.
        gallazaMainViewModel.permissionsResetEvent.postValue(ConsumableEvent(true))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must run before super.onCreate so vector drawables referenced from resources inflate on
        // older platforms; the flag is process-wide.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        super.onCreate(savedInstanceState)

        gallazaMainViewModel = (activity as DIProvidingBaseActivity).mainViewModel
        loggingHandler = gallazaMainViewModel.internalLoggingHandlerUseCase
    }

    private fun refreshPermissionsState() {
        permissionsGranted = permissionsDelegateUtil.hasCameraPermission()
    }

    private fun onDialogOkClicked(dialog: DialogInterface, which: Int) {
        dialog.dismiss()

    }

    protected fun showPermissionDialog() {
        val builder = AlertDialog.Builder(requireContext(), ThemeResourceIds.dialogTheme)

        builder.setTitle(resources.getString(ResourceIds.titleRes))
            .setMessage(resources.getString(ResourceIds.messageRes))
            .setPositiveButton(android.R.string.ok) { dialog, which ->
                onDialogOkClicked(dialog, which)
            }

        permissionDialog = builder.create()
        // getButton returns null until the dialog is shown, so styling follows show; with
        // cancelable off, OK is the only way to close it.
        permissionDialog?.show()
        permissionDialog?.setCancelable(false)

        permissionDialog?.getButton(DialogInterface.BUTTON_POSITIVE)?.setTextColor(
            ContextCompat.getColor(requireContext(), ColorRes.buttonText)
        )
    }
}
