package com.gallaza.gallazaSdk.sharedcamerasession.domain

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.result.ActivityResultLauncher
import androidx.annotation.Keep
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.gallaza.gallazaSdk.sharedcamerasession.ui.model.CameraPermissionResult
import ui.state2.ScreenState

/**
 * Delegates camera permission handling for a Fragment
 */
class PermissionsDelegateUtil(
    private val fragment: Fragment,
    private val allowEmptyResult: Boolean = false
) {
    /** Camera requests made through requestPermission since the last grant or reset. */
    private var requestCount = 0

    fun hasCameraPermission(): Boolean {
        return ContextCompat.checkSelfPermission(fragment.requireContext(),
            Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED
    }

    fun requestCameraPermission() {
        // The outcome comes back through the fragment's onRequestPermissionsResult with
        // CAMERA_REQUEST_CODE and is meant to be passed to handlePermissionResult.
        fragment.requestPermissions(arrayOf(Manifest.permission.CAMERA),
            CAMERA_REQUEST_CODE)
    }

    fun handlePermissionResult(requestCode: Int, permissions: Array<out String>,
        grantResults: IntArray): CameraPermissionResult {

        // Not a camera permission request
        if (requestCode != CAMERA_REQUEST_CODE) {
            return CameraPermissionResult.Ignored
        }
        // Requested, but request canceled by platform
        if (grantResults.isEmpty()) {
            // An empty grant array means the request was interrupted. allowEmptyResult decides
            // whether callers see Empty or Ignored.
            return if (allowEmptyResult) {
                CameraPermissionResult.Empty
            } else {
                CameraPermissionResult.Ignored
            }

        }
        // Not the camera permission
        if (permissions[0] != Manifest.permission.CAMERA) {
            return CameraPermissionResult.Ignored
        }
        // Request allowed and successful
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            return CameraPermissionResult.Granted
        }
        // Request not allowed
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
            !fragment.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
            CameraPermissionResult.PermanentlyDenied
        } else {
            CameraPermissionResult.Denied
        }
    }

    /**
     * Asks for the camera through the fragment's launcher; its result goes to resolveState.
     */
    fun requestPermission(launcher: ActivityResultLauncher<String>) {
        requestCount++
        launcher.launch(Manifest.permission.CAMERA)
    }

    /**
     * The screen state for a request's result. A refusal with a rationale to show is ShowRationale;
     * without one it is Denied the first time and DeniedPermanently once asked again, because the
     * system then no longer shows its dialog.
     */
    fun resolveState(isGranted: Boolean): ScreenState = when {
        isGranted -> ScreenState.Granted
        fragment.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA) -> ScreenState.ShowRationale
        requestCount > 1 -> ScreenState.DeniedPermanently
        else -> ScreenState.Denied
    }

    fun onPermissionGranted() {
        requestCount = 0
    }

    fun resetPermissions() {
        requestCount = 0
    }

    @Keep
    companion object {
        const val CAMERA_REQUEST_CODE = 44444
    }
}
