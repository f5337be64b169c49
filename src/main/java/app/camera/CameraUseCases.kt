/*
 * Builds the CameraX preview, image analysis and still capture use cases and the lens selector.
 * Each method is a stateless factory that returns a newly built object, so they can be called in
 * any order. Rotation comes in as a parameter rather than being read from the device.
 */
package app.camera

import android.util.Size

import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.Preview

// Builds configured CameraX use cases and the camera selector.
object CameraUseCases {
    /**
     * Resolution and rotation are applied on the builder before build() is called.
     */
    fun createPreview(
        screenAspectRatio: Int,
        cameraRotation: Int
    ): Preview = Preview.Builder()
        .setTargetAspectRatio(screenAspectRatio)
        .setTargetRotation(cameraRotation)
        .build()

    /**
     * Analysis is sized by an explicit target resolution, while preview and capture use an aspect
     * ratio. CameraX treats the resolution as a target and may pick a nearby supported size.
     */
    fun createImageAnalysis(
        resolution: Size,
        cameraRotation: Int
    ): ImageAnalysis = ImageAnalysis.Builder()
        .setTargetResolution(resolution)
        .setBackpressureStrategy(0)
        .setTargetRotation(cameraRotation)
        .build()

    fun createImageCapture(
        screenAspectRatio: Int,
        cameraRotation: Int
    ): ImageCapture = ImageCapture.Builder()
        .setTargetAspectRatio(screenAspectRatio)
        .setTargetRotation(cameraRotation)
        .setCaptureMode(0)
        .build()

    /**
     * The selector only filters by lens direction. Building it does not check that a matching
     * camera exists.
     */
    fun createCameraSelector(lensFacing: Int): CameraSelector = CameraSelector.Builder()
        .requireLensFacing(lensFacing)
        .build()
}
