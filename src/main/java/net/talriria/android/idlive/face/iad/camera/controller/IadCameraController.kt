/*
 * Runs a CameraX preview and image analysis, turns each analysis frame into a JPEG (through a PNG
 * bitmap when PNG capture is on) and keeps the frames in a ring buffer of Selfie entries. When a
 * face detector is set and detection is running, frames are checked on a separate executor, and
 * the first valid one is remembered in latestValidSelfie. Autocapture or a manual takePhoto then
 * picks a pair of frames from the buffer. One frame goes to photoProcessor and both go into an
 * encrypted bundle for bundleProcessor, each delivered at the front of the UI queue. openCamera
 * must run first: it creates the buffer, and takePhoto refuses to run unless the camera state is
 * OPEN.
 */
package net.talriria.android.idlive.face.iad.camera.controller

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import android.util.Range
import android.util.Size
import android.view.View
import androidx.camera.core.CameraState
import androidx.camera.core.Preview
import androidx.camera.view.PreviewView
import androidx.lifecycle.LifecycleOwner
import java.io.ByteArrayOutputStream
import java.util.concurrent.TimeUnit
import net.talriria.android.idlive.face.camera.CameraOptions
import net.talriria.android.idlive.face.camera.detection.controller.BaseFaceDetectionCameraController
import net.talriria.android.idlive.face.camera.detection.images.IsThereValidFace
import net.talriria.android.idlive.face.camera.detection.images.Selfie
import net.talriria.android.idlive.face.camera.fps.FpsHelper
import net.talriria.android.idlive.face.camera.images.ImageHelper
import net.talriria.android.idlive.face.camera.images.Jpeg
import net.talriria.android.idlive.face.camera.images.Png
import net.talriria.android.idlive.face.camera.view.CameraPreviewContainer
import net.talriria.android.idlive.face.common.collections.RingBuffer
import net.talriria.android.idlive.face.detection.interfaces.AutocaptureFaceDetector
import net.talriria.android.idlive.face.iad.camera.controller.helpers.BundleHelper
import net.talriria.android.idlive.face.iad.camera.controller.helpers.RingImageBufferHelper
import net.talriria.android.idlive.face.iad.camera.process.BundleProcessor
import net.talriria.image.converter.ImageConverter

/**
 * Extends the base face-detection controller, sharing its executors, latches, processors and
 * detection flags with the analyzer set up here.
 */
class IadCameraController : BaseFaceDetectionCameraController {
    /**
     * Receives the encrypted two-frame bundle; when null, no bundle is built at all.
     */
    var bundleProcessor: BundleProcessor? = null

    /**
     * Assigned only inside openCamera's camera-executor task, and replaced with a new buffer on
     * each open, so earlier frames are dropped.
     */
    private lateinit var selfies: RingBuffer<Selfie>
    private val bundleHelper: BundleHelper

    /**
     * These first two constructors fix CameraOptions to a 1080x1920 size and JPEG quality 100; the
     * other constructors leave the options to the base class.
     */
    constructor(
        faceDetector: AutocaptureFaceDetector<Jpeg, *>,
        cameraPreviewContainer: CameraPreviewContainer,
        lifecycleOwner: LifecycleOwner
    ) : super(faceDetector, cameraPreviewContainer, lifecycleOwner, CameraOptions(Size(1080, 1920), 100)) {
        // The helper gets the application context taken from the container's context.
        bundleHelper = BundleHelper(cameraPreviewContainer.context.applicationContext)
    }

    constructor(
        faceDetector: AutocaptureFaceDetector<Jpeg, *>,
        context: Context,
        lifecycleOwner: LifecycleOwner
    ) : super(faceDetector, context, lifecycleOwner, CameraOptions(Size(1080, 1920), 100)) {
        bundleHelper = BundleHelper(context)
    }

    constructor(
        faceDetector: AutocaptureFaceDetector<Jpeg, *>,
        previewView: PreviewView,
        lifecycleOwner: LifecycleOwner
    ) : super(faceDetector, previewView, lifecycleOwner) {
        bundleHelper = BundleHelper(previewView.context.applicationContext)
    }

    constructor(cameraPreviewContainer: CameraPreviewContainer, lifecycleOwner: LifecycleOwner) : super(cameraPreviewContainer, lifecycleOwner) {
        bundleHelper = BundleHelper(cameraPreviewContainer.context.applicationContext)
    }

    constructor(context: Context, lifecycleOwner: LifecycleOwner) : super(context, lifecycleOwner) {
        bundleHelper = BundleHelper(context)
    }

    constructor(previewView: PreviewView, lifecycleOwner: LifecycleOwner) : super(previewView, lifecycleOwner) {
        bundleHelper = BundleHelper(previewView.context.applicationContext)
    }

    @Synchronized
    @SuppressLint("RestrictedApi")
    override fun openCamera() {
        // Checked synchronously; the rest runs later on cameraExecutor, so this call returns at
        // once and reports failures only through postCameraError.
        assertNotClosed()

        cameraExecutor.submit {
            Log.d(TAG, "Open camera")

            // A throwing provider future is wrapped in an Exception, posted, and ends the task.
            val cameraProviderResult = runCatching {
                processCameraProvider.get()
            }.onFailure {
                postCameraError(Exception(it))
                return@submit
            }

            val cameraProvider = cameraProviderResult.getOrNull()
            if (cameraProvider == null) {
                postCameraError(IllegalStateException("Camera initialization failed."))
                return@submit
            }

            val fpsHelper = FpsHelper(cameraProvider)
            // Picks the supported FPS range closest to the fixed 30-30 target.
            val fps = fpsHelper.getClosetAvailableFps(WISHED_FPS)

            // The buffer is sized from both the actual and the wished FPS.
            selfies = RingImageBufferHelper.createRingBuffer(fps, WISHED_FPS)
            preview = Preview.Builder().build()

            val imageAnalysis = buildImageAnalysis(fps).also {
                it.setAnalyzer(imageAnalyzerExecutor) { imageProxy ->
                    val jpeg = try {
                        val converted = if (isPngCaptureEnabled) {
                            val bitmap: Bitmap = try {
                                ImageConverter.imageToBitmap(imageProxy)
                            } catch (e: Exception) {
                                Log.e(TAG, "Can't convert RGBA image to Bitmap. Do you use CameraX 1.3.X version?", e)

                                // The finally below still closes the frame, or analysis would stall.
                                return@setAnalyzer
                            }

                            val byteArrayOutputStream = ByteArrayOutputStream()
                            // PNG is lossless, so the quality value of 100 has no effect here.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream)
                            val byteArray: ByteArray = byteArrayOutputStream.toByteArray()

                            val size = Size(imageProxy.width, imageProxy.height)
                            val imageInfo = imageProxy.imageInfo
                            // Wall-clock time at conversion, not the frame's sensor timestamp.
                            val timestamp = System.currentTimeMillis()
                            val png = Png(byteArray, size, imageInfo, timestamp)

                            byteArrayOutputStream.close()

                            png.asJpeg()
                        } else {
                            // Uses the options' JPEG quality, 100 for the first two constructors.
                            ImageHelper.imageToJpeg(imageProxy, cameraOptions.jpegQuality)
                        }

                        // FrameProcessor is responsible for processing stream frames
                        if (frameProcessor != null) {
                            // Runs before the finally block closes the frame, so the processor
                            // sees an open ImageProxy.
                            frameProcessor?.process(imageProxy)
                        }
                        converted
                    } finally {
                        // A failure while closing is swallowed, so the converted JPEG is still
                        // buffered.
                        runCatching {
                            imageProxy.close()
                        }
                    }

                    // Every frame enters the buffer as Unknown; the detection result is not
                    // written back into the buffer entry.
                    RingImageBufferHelper.putImage(selfies, Selfie(jpeg, IsThereValidFace.Unknown))

                    if (faceDetector != null && isDetectionStarted.get()) {
                        qualityCheckExecutor.execute {
                            // Runs off the analyzer thread, so the analyzer can reach the checks
                            // below before this result exists.
                            val isThereValidFace = isThereValidFace(jpeg)

                            // We set `latestValidSelfie` only when we need it
                            if (isThereValidFace == IsThereValidFace.Yes &&
                                latestValidSelfie == null &&
                                isDetectionStarted.get()
                            ) {
                                // Kept only if none is pending and detection is still on, because
                                // detection may have stopped while the check ran.
                                latestValidSelfie = Selfie(jpeg, isThereValidFace)
                            }
                        }
                    }

                    // Null until the buffer holds enough frames to supply a pair, so nothing below
                    // runs during warm-up.
                    if (RingImageBufferHelper.getImagesWithOffset(selfies) == null) {
                        return@setAnalyzer
                    }

                    // Releases a takePhoto call that is blocked waiting for enough frames.
                    isReadyToTakePhoto.countDown()
                    if (!isAutocaptureEnabled || latestValidSelfie == null) {
                        return@setAnalyzer
                    }

                    // When the helper finds no such buffered frame, the candidate is dropped so a
                    // newer valid frame can replace it.
                    if (!RingImageBufferHelper.isThereImageWithOffsetLessThen(latestValidSelfie!!, selfies)) {
                        latestValidSelfie = null
                        return@setAnalyzer
                    }

                    // A null result keeps the candidate and retries on the next frame.
                    val result = RingImageBufferHelper.getImageWithOffset(latestValidSelfie!!, selfies) ?: return@setAnalyzer

                    // Stopping detection first keeps the quality check from storing another
                    // candidate for this capture.
                    stopDetection()
                    // The buffered partner frame is sent first and the valid selfie second; only
                    // the second reaches photoProcessor.
                    takePhoto(result.image, latestValidSelfie!!.image)
                    latestValidSelfie = null
                }
            }
            imageAnalyzer = imageAnalysis

            val attachedPreviewView = previewView
            // Binds at once when there is no preview view or it is already attached.
            if (attachedPreviewView == null || attachedPreviewView.isAttachedToWindow) {
                bindCameraToLifecycle(cameraProvider)
            } else {
                // Bind the camera once the preview view is attached to the window
                attachedPreviewView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                    override fun onViewAttachedToWindow(view: View) {
                        // The listener removes itself, so binding happens only on the first
                        // attach.
                        bindCameraToLifecycle(cameraProvider)
                        (view as PreviewView).removeOnAttachStateChangeListener(this)
                    }

                    override fun onViewDetachedFromWindow(v: View) {}
                })
            }

            // Blocks the camera executor for up to 10 seconds waiting for the camera to open; on
            // timeout an error is posted, but the task still goes on to the reset.
            val isCameraOpenAwaitTimeout = !_isCameraOpened.await(MAX_AWAITING_TIME_IN_SECS, TimeUnit.SECONDS)
            if (isCameraOpenAwaitTimeout) {
                postCameraError(IllegalStateException("Can't open camera"))
            }
            // Re-arms the open latch, so a later openCamera can wait again.
            _isCameraOpened.resetIfCountZero()
        }
    }

    @Synchronized
    override fun takePhoto() {
        assertNotClosed()

        cameraExecutor.submit {
            Log.d(TAG, "Take photo")

            // Also catches a selfies buffer that was never created, because only openCamera opens
            // the camera.
            if (cameraState != CameraState.Type.OPEN) {
                postCameraError(IllegalStateException("You should call openCamera before calling takePhoto"))
                return@submit
            }

            try {
                // Waits until enough frames are collected; fails if the thread is interrupted
                isReadyToTakePhoto.await()
                isReadyToTakePhoto.resetIfCountZero()
            } catch (exception: InterruptedException) {
                Log.e(TAG, "We have error while awaiting enough images", exception)
                postCameraError(IllegalStateException("Can't take photo"))
                return@submit
            }

            // Checked again because the buffer can still fail to supply a pair.
            val imagesWithOffset = RingImageBufferHelper.getImagesWithOffset(selfies)
            if (imagesWithOffset == null) {
                Log.e(TAG, "We don't collect enough frames to get photo")
                postCameraError(IllegalStateException("Can't take photo"))
                return@submit
            }

            // A manual capture uses the buffer's own pair, not latestValidSelfie.
            takePhoto(imagesWithOffset.first.image, imagesWithOffset.second.image)
        }
    }

    private fun takePhoto(
        firstImage: Jpeg,
        secondImage: Jpeg
    ) {
        // Callbacks are delivered on the UI thread
        if (photoProcessor != null) {
            uiHandler.postAtFrontOfQueue {
                // The format code follows isPngCaptureEnabled and is passed along with the second
                // image's bytes, size and rotation.
                val format = if (isPngCaptureEnabled) 1 else 256

                photoProcessor?.process(secondImage.content, secondImage.size, format, secondImage.imageInfo.rotationDegrees)
            }
        }

        if (bundleProcessor != null) {
            // Built on the calling executor thread before posting, so the UI thread only delivers
            // the result.
            val encryptedBundle = bundleHelper.buildEncryptedBundle(firstImage, secondImage)

            uiHandler.postAtFrontOfQueue {
                // Read again on the UI thread, so a processor cleared after posting receives
                // nothing.
                bundleProcessor?.process(encryptedBundle)
            }
        }
    }

    companion object {

        /**
         * Upper bound on the wait for the camera to open in openCamera.
         */
        private const val MAX_AWAITING_TIME_IN_SECS = 10L

        @JvmStatic
        private val TAG = IadCameraController::class.simpleName

        @JvmStatic
        private val WISHED_FPS = Range(30, 30)
    }
}
