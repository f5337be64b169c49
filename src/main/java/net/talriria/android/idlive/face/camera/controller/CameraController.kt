package net.talriria.android.idlive.face.camera.controller

import net.talriria.android.idlive.face.camera.process.FrameProcessor
import net.talriria.android.idlive.face.camera.process.ImageProcessor

/**
 * Camera provider object.
 */
interface CameraController : AutoCloseable {

    /**
     * Allows knowing whether camera is opened and available for the frame processor.
     */
    val isCameraOpened: Boolean

    /**
     * Allows knowing whether camera preview is active right now.
     */
    val isPreviewStarted: Boolean

    /**
     * Sets camera frame analyzer.
     */
    var frameProcessor: FrameProcessor?

    /**
     * Sets image analyzer for still images.
     */
    var photoProcessor: ImageProcessor?

    /**
     * Sets camera opened listener.
     */
    var onCameraOpenedListener: OnCameraOpenedListener?

    /**
     * Sets camera error listener.
     */
    var onCameraErrorListener: OnCameraErrorListener?

    /**
     * Opens camera device for streaming.
     */
    fun openCamera()

    /**
     * Closes opened camera device.
     */
    fun closeCamera()

    /**
     * Allows starting camera preview.
     */
    fun startPreview()

    /**
     * Allows stopping camera preview.
     */
    fun stopPreview()

    /**
     * Allows checking whether supports passed image format type.
     *
     * @param imageFormat - checked image format type.
     */
    fun doesItSupport(imageFormat: Int): Boolean

    /**
     * Allows setting a new image format.
     *
     * @param imageFormat - Image format type.
     */
    fun setImageFormat(imageFormat: Int)

    /**
     * Takes a photo.
     */
    fun takePhoto()
}
