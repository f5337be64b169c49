package app.flow

import android.Manifest
import android.content.pm.PackageManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import logging.Logger

class PermissionCheckerImpl(
    private val activity: AppCompatActivity,
) : PermissionChecker {

    /**
     * Only checks, and logs, the camera permission the capture steps need; their permission screen
     * asks for it when a step needs the camera.
     */
    override fun execute() {
        val granted = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
        Logger.log("cameraPermissionGranted: $granted")
    }
}
