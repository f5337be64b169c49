package camerasetup

import android.util.Size
import androidx.camera.core.CameraSelector
import androidx.camera.core.Preview

/**
 * The QR scanner's camera: the back camera, with a preview of the requested size and rotation.
 */
object CameraConfig {

    fun cameraSelector(): CameraSelector = CameraSelector.DEFAULT_BACK_CAMERA

    fun createPreview(resolution: Size, rotation: Int): Preview =
        Preview.Builder()
            .setTargetResolution(resolution)
            .setTargetRotation(rotation)
            .build()
}
