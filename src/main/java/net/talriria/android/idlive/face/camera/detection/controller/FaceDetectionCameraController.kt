package net.talriria.android.idlive.face.camera.detection.controller

import net.talriria.android.idlive.face.camera.controller.CameraController
import net.talriria.android.idlive.face.camera.detection.result.OnDetectionErrorListener

/**
 * Face detection camera controller.
 */
interface FaceDetectionCameraController : CameraController {

    /**
     * Sets and gets detection errors listener
     */
    var onDetectionErrorListener: OnDetectionErrorListener?

    /**
     * Enables or disables autocapture.
     */
    var isAutocaptureEnabled: Boolean

    /**
     * Starts face detection.
     */
    fun startDetection()

    /**
     * Stops face detection.
     */
    fun stopDetection()
}
