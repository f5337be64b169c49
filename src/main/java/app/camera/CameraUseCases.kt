package app.camera

import android.util.Size

import androidx.camera.core.CameraSelector
import androidx.camera.core.l2_2
import androidx.camera.core.m1_2
import androidx.camera.core.q0_2

// Builds configured CameraX use cases and the camera selector.
object CameraUseCases {
    /**
     * Resolution and rotation are applied on the builder before c() is called.
     */
    fun createPreview(
        resolution: Size,
        cameraRotation: Int
    ): q0_2 = q0_2.c_2()
        .o(resolution)
        .f(0)
        .p(cameraRotation)
        .c()

    fun createImageAnalysis(
        screenAspectRatio: Int,
        cameraRotation: Int
    ): m1_2 = m1_2.h_2()
        .h(screenAspectRatio)
        .k(cameraRotation)
        .f(0)
        .c()

    fun createImageCapture(
        screenAspectRatio: Int,
        cameraRotation: Int
    ): l2_2 = l2_2.b_2()
        .g(screenAspectRatio)
        .k(cameraRotation)
        .c()

    /**
     * Only cameras whose lens facing equals lensFacing are selected; CameraX rejects the selector
     * at bind time if none match.
     */
    fun createCameraSelector(lensFacing: Int): CameraSelector = CameraSelector.Builder()
        .requireLensFacing(lensFacing)
        .build()
}
