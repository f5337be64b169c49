/*
 * Drives the front camera through CameraX for face capture. openCamera builds an optional Preview
 * and an ImageAnalysis use case on a single camera thread, binds them to the lifecycle owner on
 * the main thread, and waits on a latch that the camera-state observer releases when the camera
 * reports OPEN. Each analysed frame is encoded and handed to the frame processor; while detection
 * is started, the face detector also checks it on a separate executor. A suitable frame becomes
 * the latest valid selfie, which autocapture delivers to the photo processor. Listener callbacks,
 * surface changes and unbinding are posted to the main looper, and close() shuts down all three
 * executors.
 */
package net.talriria.android.idlive.face.camera.detection.controller

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.graphics.PixelFormat
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.CaptureRequest
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.Range
import android.util.Size
import android.view.View
import androidx.camera.camera2.interop.Camera2Interop
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.CameraState
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.core.UseCaseGroup
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import java.io.ByteArrayOutputStream
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import net.talriria.android.idlive.face.camera.CameraOptions
import net.talriria.android.idlive.face.camera.controller.OnCameraErrorListener
import net.talriria.android.idlive.face.camera.controller.OnCameraOpenedListener
import net.talriria.android.idlive.face.camera.detection.helpers.newSingleTaskExecutor
import net.talriria.android.idlive.face.camera.detection.images.IsThereValidFace
import net.talriria.android.idlive.face.camera.detection.images.Selfie
import net.talriria.android.idlive.face.camera.detection.result.OnDetectionErrorListener
import net.talriria.android.idlive.face.camera.fps.FpsHelper
import net.talriria.android.idlive.face.camera.images.ImageHelper
import net.talriria.android.idlive.face.camera.images.Jpeg
import net.talriria.android.idlive.face.camera.images.Png
import net.talriria.android.idlive.face.camera.process.FrameProcessor
import net.talriria.android.idlive.face.camera.process.ImageProcessor
import net.talriria.android.idlive.face.camera.view.CameraPreviewContainer
import net.talriria.android.idlive.face.common.annotaions.InternalNonStableClass
import net.talriria.android.idlive.face.common.concurrent.ResettableCountDownLatch
import net.talriria.android.idlive.face.detection.interfaces.AutocaptureFaceDetector
import net.talriria.image.converter.ImageConverter

/**
 * Implements the [FaceDetectionCameraController] to make it easy
 * to use the API in your application.
 */
@InternalNonStableClass
open class BaseFaceDetectionCameraController : FaceDetectionCameraController, AutoCloseable {

    /**
     * Takes the preview view out of the container with a cast, which throws if the returned view
     * is not a PreviewView.
     */
    constructor(
        faceDetector: AutocaptureFaceDetector<Jpeg, *>,
        cameraPreviewContainer: CameraPreviewContainer,
        lifecycleOwner: LifecycleOwner,
        cameraOptions: CameraOptions = CameraOptions(Size(1080, 1920), 100),
    ) : this(faceDetector, cameraPreviewContainer.getPreviewView() as PreviewView, lifecycleOwner, cameraOptions)

    /**
     * Delegates first, so the camera provider future is already requested before the detector is
     * stored.
     */
    constructor(
        faceDetector: AutocaptureFaceDetector<Jpeg, *>,
        previewView: PreviewView,
        lifecycleOwner: LifecycleOwner,
        cameraOptions: CameraOptions = CameraOptions(Size(1080, 1920), 100),
    ) : this(previewView, lifecycleOwner, cameraOptions) {
        this.faceDetector = faceDetector
    }

    /**
     * Leaves previewView null, so openCamera builds no Preview and binds only the analysis use
     * case.
     */
    constructor(
        faceDetector: AutocaptureFaceDetector<Jpeg, *>,
        context: Context,
        lifecycleOwner: LifecycleOwner,
        cameraOptions: CameraOptions = CameraOptions(Size(1080, 1920), 100),
    ) : this(context, lifecycleOwner, cameraOptions) {
        this.faceDetector = faceDetector
    }

    constructor(
        cameraPreviewContainer: CameraPreviewContainer,
        lifecycleOwner: LifecycleOwner,
        cameraOptions: CameraOptions = CameraOptions(Size(1080, 1920), 100),
    ) : this(cameraPreviewContainer.getPreviewView() as PreviewView, lifecycleOwner, cameraOptions)

    /**
     * Requests the camera provider with the view's application context.
     */
    constructor(
        previewView: PreviewView,
        lifecycleOwner: LifecycleOwner,
        cameraOptions: CameraOptions = CameraOptions(Size(1080, 1920), 100),
    ) {
        this.previewView = previewView
        this.lifecycleOwner = lifecycleOwner
        this.cameraOptions = cameraOptions
        processCameraProvider = ProcessCameraProvider.getInstance(previewView.context.applicationContext)
    }

    /**
     * Without a view, previewView stays null and the provider is requested with the given context
     * as is.
     */
    constructor(
        context: Context,
        lifecycleOwner: LifecycleOwner,
        cameraOptions: CameraOptions = CameraOptions(Size(1080, 1920), 100),
    ) {
        this.lifecycleOwner = lifecycleOwner
        this.cameraOptions = cameraOptions
        processCameraProvider = ProcessCameraProvider.getInstance(context)
    }

    /**
     * When null, isThereValidFace returns Unknown, the analyzer schedules no quality checks, and
     * isAutocaptureEnabled reads false.
     */
    protected var faceDetector: AutocaptureFaceDetector<Jpeg, *>? = null

    private val lifecycleOwner: LifecycleOwner
    protected val cameraOptions: CameraOptions

    override var onCameraOpenedListener: OnCameraOpenedListener? = null
    override var onCameraErrorListener: OnCameraErrorListener? = null

    override var onDetectionErrorListener: OnDetectionErrorListener? = null

    override var photoProcessor: ImageProcessor? = null
    override var frameProcessor: FrameProcessor? = null


    /**
     * Set only at the end of close(); assertNotClosed checks it at the start of each public camera
     * call.
     */
    private var isClosed = false

    // Common
    protected val uiHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Assigned on the main thread in bindCameraToLifecycle; close() reads it there to detach the
     * state observer.
     */
    private var camera: Camera? = null

    /**
     * Set true only when startPreview attaches a surface provider; cleared by stopPreview, by
     * closing, and when the camera reports CLOSED.
     */
    private val _isPreviewStarted = AtomicBoolean(false)

    /**
     * Reads false whenever the detector is null, even though the stored flag defaults to true;
     * enabling it without a detector throws IllegalStateException.
     */
    override var isAutocaptureEnabled: Boolean = true
        get() = faceDetector != null && field
        @Synchronized
        set(value) {
            if (value && faceDetector == null) {
                throw IllegalStateException("Can't enable autocapture because the face detector is not set")
            }
            field = value
        }

    // Camera open/close
    protected val _isCameraOpened = ResettableCountDownLatch(1)
    /**
     * Released by the observer on CLOSED and awaited by syncCloseCamera.
     */
    private val _isCameraClosed = ResettableCountDownLatch(1)
    /**
     * Stays true until the first OPEN, so CLOSED states reported before any open are ignored and
     * cannot release the close latch early.
     */
    private var isFirstTimeOpenCamera = true

    /**
     * Records each new state type, which isCameraOpened and the executor tasks read. OPEN releases
     * the latch that openCamera waits on and notifies the listener on the main thread.
     */
    private val cameraStateObserver = Observer<CameraState> { state ->
        cameraState = state.type
        Log.i(TAG, "New camera state is ${cameraState.name}")

        if (cameraState == CameraState.Type.OPEN) {
            if (isFirstTimeOpenCamera) {
                isFirstTimeOpenCamera = false
            }
            _isCameraOpened.countDown()
            uiHandler.post { onCameraOpenedListener?.onCameraOpened() }
        }

        // A CLOSED after at least one OPEN clears the preview flag and releases the latch that
        // syncCloseCamera waits on.
        if (cameraState == CameraState.Type.CLOSED) {
            if (isFirstTimeOpenCamera) {
                return@Observer
            }
            _isPreviewStarted.set(false)
            _isCameraClosed.countDown()
        }
    }


    // Detection
    protected val isDetectionStarted = AtomicBoolean(false)

    /**
     * Counted down after every analysed frame. takePhoto waits on it, then resets it, so a manual
     * capture needs a frame to have been analysed since the previous capture.
     */
    protected val isReadyToTakePhoto = ResettableCountDownLatch(1)

    /**
     * Overwritten by each frame on the analyzer thread; read by quality checks and by takePhoto on
     * other threads.
     */
    @Volatile
    private var latestJpeg: Jpeg? = null

    /**
     * Filled instead of latestJpeg when isPngCaptureEnabled is set.
     */
    private var latestPng: Png? = null

    /**
     * Written by the quality-check thread when the detector accepts a frame; read and cleared by
     * the analyzer when autocapture fires.
     */
    @Volatile
    protected var latestValidSelfie: Selfie? = null

    /**
     * Starts as CLOSED, so startPreview and takePhoto post errors until the observer has seen
     * OPEN.
     */
    @Volatile
    protected var cameraState = CameraState.Type.CLOSED

    // Analyzes the frames one by one in queue
    protected val imageAnalyzerExecutor = Executors.newSingleThreadExecutor()

    // Runs the face quality checks of the frames
    protected val qualityCheckExecutor = newSingleTaskExecutor()

    // Runs the camera operations one by one in the same thread
    protected val cameraExecutor = Executors.newSingleThreadExecutor()


    /**
     * Null when built from a Context; startPreview and stopPreview then return early, and no
     * Preview is built.
     */
    protected var previewView: PreviewView? = null
    /**
     * Requested in the constructor; get() is called inside openCamera's task and in the
     * main-thread unbind, and failures are caught in both places.
     */
    protected val processCameraProvider: Future<ProcessCameraProvider>

    // Preview
    protected var preview: Preview? = null


    // Use cases
    protected var imageAnalyzer: ImageAnalysis? = null

    /**
     * Returns at once; the close runs on the camera executor after any open or preview tasks
     * already queued.
     */
    @Synchronized
    override fun closeCamera() {
        assertNotClosed()
        cameraExecutor.submit {
            syncCloseCamera()
        }
    }

    /**
     * A second call returns immediately.
     */
    @Synchronized
    override fun close() {
        if (isClosed) {
            return
        }

        Log.d(TAG, "Close object")

        // Clearing these first means open and error callbacks already posted to the main thread
        // find no listener and do nothing.
        onCameraErrorListener = null
        onCameraOpenedListener = null

        // Try close once more time
        syncCloseCameraWithoutProofWaiting()

        // shutdownNow drops queued tasks and interrupts running ones, such as a task blocked
        // waiting for the camera; runCatching swallows anything thrown here.
        kotlin.runCatching { cameraExecutor.shutdownNow() }
        kotlin.runCatching { imageAnalyzerExecutor.shutdownNow() }
        kotlin.runCatching { qualityCheckExecutor.shutdownNow() }

        // Posted because LiveData only allows observer removal on the main thread.
        uiHandler.post {
            camera?.let {
                it.cameraInfo?.cameraState?.let { it -> it.removeObserver(cameraStateObserver) }
            }
        }

        isClosed = true
    }

    /**
     * Returns Unknown unless detection is started and a detector is set. It also returns Unknown
     * after posting to the detection error listener when detect or the suitability property
     * throws. Otherwise the suitability value, read on the same thread right after detect, maps to
     * Yes or No.
     */
    protected fun isThereValidFace(jpeg: Jpeg): IsThereValidFace {
        if (isDetectionStarted.get() && faceDetector != null) {
            val detectionResult = kotlin
                .runCatching { faceDetector!!.detect(jpeg) }

            if (detectionResult.isFailure) {
                postDetectionError(detectionResult.exceptionOrNull()!! as Exception)
                return IsThereValidFace.Unknown
            }

            val lastImageSuitableForCapturingResult = kotlin
                .runCatching { faceDetector!!.isLastImageSuitableForCapturing }

            if (lastImageSuitableForCapturingResult.isFailure) {
                postDetectionError(lastImageSuitableForCapturingResult.exceptionOrNull()!! as Exception)
                return IsThereValidFace.Unknown
            }

            return if (lastImageSuitableForCapturingResult.getOrNull()!!) {
                IsThereValidFace.Yes
            } else {
                IsThereValidFace.No
            }
        }

        return IsThereValidFace.Unknown
    }

    /**
     * Runs on the camera executor. It requests the unbind, then, unless the state already reads
     * CLOSED, blocks up to 10 seconds for the observer's CLOSED signal and reports "Can't close
     * camera" on timeout.
     */
    private fun syncCloseCamera() {
        Log.d(TAG, "Close camera")

        syncCloseCameraWithoutProofWaiting()

        if (cameraState == CameraState.Type.CLOSED) {
            // nothing to do
            return
        }

        if (!_isCameraClosed.await(MAX_AWAITING_TIME_IN_SECS, TimeUnit.SECONDS)) {
            postCameraError(IllegalStateException("Can't close camera"))
        }
        // Called after the wait in either outcome, so that a later close waits for a fresh CLOSED
        // signal.
        _isCameraClosed.resetIfCountZero()
    }

    /**
     * Stops detection at once on the calling thread, then posts the surface detach and the unbind
     * to the main thread and returns without waiting for them. A failure to obtain the provider
     * skips the unbind silently.
     */
    private fun syncCloseCameraWithoutProofWaiting() {
        isDetectionStarted.set(false)

        if (preview != null) {
            uiHandler.post {
                preview?.setSurfaceProvider(null)
                _isPreviewStarted.set(false)
            }
        }

        uiHandler.post {
            kotlin.runCatching { processCameraProvider.get() }
                .getOrNull()
                ?.unbindAll()
        }
    }


    /**
     * Everything runs on the main thread. With no view, it binds analysis only. With a view that
     * has no viewport yet (not laid out), it posts an error and still binds analysis only.
     * Otherwise it binds both use cases under the view's viewport. openCamera must have built the
     * use cases first; a null one throws inside the try and is reported as a camera error. On any
     * exception, no observer is attached, so openCamera's wait times out. The observer is removed
     * before it is re-added, so repeated binds leave one registration.
     */
    fun bindCameraToLifecycle(cameraProvider: ProcessCameraProvider) {
        uiHandler.post {
            // Unbind all use-cases before rebinding
            cameraProvider.unbindAll()

            try {
                camera = if (previewView == null) {
                    bindCameraWithoutPreviewToLifecycle(cameraProvider)
                } else if (previewView!!.viewPort == null) {
                    postCameraError(IllegalStateException("PreviewView is not attached or its width/height is zero"))
                    bindCameraWithoutPreviewToLifecycle(cameraProvider)
                } else {
                    // Bind use cases to the camera
                    cameraProvider.bindToLifecycle(
                        lifecycleOwner,
                        CameraSelector.DEFAULT_FRONT_CAMERA,
                        UseCaseGroup.Builder()
                            .setViewPort(previewView!!.viewPort!!)
                            .addUseCase(preview!!)
                            .addUseCase(imageAnalyzer!!)
                            .build(),
                    )
                }
            } catch (exc: Exception) {
                postCameraError(exc)
                return@post
            }

            // Remove the previous subscription
            camera!!.cameraInfo
                .cameraState
                .let { it -> it.removeObserver(cameraStateObserver) }

            // And set the new observable
            camera!!.cameraInfo
                .cameraState
                .observe(lifecycleOwner, cameraStateObserver)
        }
    }

    /**
     * Always uses the front camera; imageAnalyzer must already be built.
     */
    private fun bindCameraWithoutPreviewToLifecycle(
        cameraProvider: ProcessCameraProvider,
    ): Camera {
        return cameraProvider.bindToLifecycle(
            lifecycleOwner,
            CameraSelector.DEFAULT_FRONT_CAMERA,
            imageAnalyzer!!,
        )
    }

    protected fun assertNotClosed() {
        if (isClosed) {
            throw IllegalStateException("You can't use the object because it is closed.")
        }
    }

    /**
     * Only ImageFormat.JPEG is reported as supported.
     */
    @Synchronized
    override fun doesItSupport(imageFormat: Int): Boolean {
        return imageFormat == ImageFormat.JPEG
    }

    /**
     * Only validates and stores nothing; any format but JPEG throws IllegalArgumentException.
     */
    @Synchronized
    override fun setImageFormat(imageFormat: Int) {
        require(imageFormat == ImageFormat.JPEG) { "It only supports JPEG format" }
    }

    /**
     * The listener is read when the posted block runs, so one cleared by close() in between
     * receives nothing.
     */
    protected fun postCameraError(error: Exception) {
        uiHandler.post {
            onCameraErrorListener?.onCameraError(error)
        }
    }

    private fun postDetectionError(error: Exception) {
        uiHandler.post {
            onDetectionErrorListener?.onDetectionError(error)
        }
    }

    /**
     * Reflects the last state the observer saw, not a direct camera query.
     */
    override val isCameraOpened: Boolean
        get() = cameraState == CameraState.Type.OPEN

    override val isPreviewStarted: Boolean
        get() = _isPreviewStarted.get()

    /**
     * Returns at once. The queued task picks the frame rate nearest to 30 fps, builds the use
     * cases, and binds them now or once the view is attached. It then blocks the camera executor
     * for up to 10 seconds waiting for OPEN, so startPreview and takePhoto tasks queued later see
     * the opened state.
     */
    @Synchronized
    @SuppressLint("RestrictedApi")
    override fun openCamera() {
        assertNotClosed()

        cameraExecutor.submit {
            Log.d(TAG, "Open camera")

            val cameraProvider: ProcessCameraProvider?
            try {
                cameraProvider = processCameraProvider.get()
            } catch (e: Throwable) {
                postCameraError(Exception(e))
                return@submit
            }

            if (cameraProvider == null) {
                postCameraError(IllegalStateException("Camera initialization failed."))
                return@submit
            }

            // A null result skips the Camera2 frame-rate options in buildImageAnalysis.
            val wishedFps = FpsHelper(cameraProvider).getClosetAvailableFps(WISHED_FPS)

            // Uses the same target resolution as the analysis use case.
            if (previewView != null) {
                preview = Preview.Builder()
                    .setTargetResolution(cameraOptions.photoResolution)
                    .build()
            }

            imageAnalyzer = buildImageAnalysis(wishedFps)
                .apply {
                    // Frames arrive one at a time on imageAnalyzerExecutor. If encoding or the
                    // frame processor throws, the finally still closes the frame so the camera can
                    // deliver the next one, but the rest of this block is skipped for that frame.
                    setAnalyzer(imageAnalyzerExecutor) { imageProxy ->
                        try {
                            if (isPngCaptureEnabled) {
                                // Converts the frame to a bitmap and compresses it to PNG at
                                // quality 100.
                                val bitmap = ImageConverter.imageToBitmap(imageProxy)

                                val os = ByteArrayOutputStream()
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os)
                                val bytes = os.toByteArray()

                                latestPng = Png(
                                    bytes,
                                    Size(imageProxy.width, imageProxy.height),
                                    imageProxy.imageInfo,
                                    System.currentTimeMillis(),
                                )
                                os.close()
                            } else {
                                // Uses the quality from CameraOptions, which defaults to 100.
                                latestJpeg = ImageHelper.imageToJpeg(imageProxy, cameraOptions.jpegQuality)
                            }

                            if (frameProcessor != null) {
                                frameProcessor?.process(imageProxy)
                            }
                        } finally {
                            kotlin.runCatching { imageProxy.close() }
                        }

                        // The check runs after the frame is closed and reads latestJpeg or
                        // latestPng when it runs, so it may examine a newer frame than the one
                        // just encoded.
                        if (faceDetector != null && isDetectionStarted.get()) {
                            qualityCheckExecutor.execute {
                                val jpeg = if (isPngCaptureEnabled) {
                                    latestPng!!.asJpeg()
                                } else {
                                    latestJpeg!!
                                }

                                val isValidFace = isThereValidFace(jpeg)
                                if (isValidFace == IsThereValidFace.Yes) {
                                    latestValidSelfie = Selfie(jpeg, isValidFace)
                                }
                            }
                        }

                        // Counted down for every frame, whether or not detection ran.
                        isReadyToTakePhoto.countDown()

                        // Runs after the check is only scheduled, so a selfie found by an earlier
                        // check is captured on a later frame. Detection is stopped and the selfie
                        // cleared, giving one capture per startDetection.
                        if (isAutocaptureEnabled && latestValidSelfie != null) {
                            synchronized(latestValidSelfie!!) {
                                stopDetection()
                                takePhoto(latestValidSelfie!!.image)
                                latestValidSelfie = null
                            }
                        }
                    }
                }

            // If the view is not attached, binding waits until it is; the listener removes itself,
            // so only the first attachment binds. If attachment takes over 10 seconds, "Can't open
            // camera" is still reported.
            if (previewView != null && !previewView!!.isAttachedToWindow) {
                previewView!!.addOnAttachStateChangeListener(
                    object : View.OnAttachStateChangeListener {
                        override fun onViewAttachedToWindow(view: View) {
                            bindCameraToLifecycle(cameraProvider)
                            (view as PreviewView).removeOnAttachStateChangeListener(this)
                        }

                        override fun onViewDetachedFromWindow(v: View) {}
                    },
                )
            } else {
                bindCameraToLifecycle(cameraProvider)
            }


            if (!_isCameraOpened.await(MAX_AWAITING_TIME_IN_SECS, TimeUnit.SECONDS)) {
                postCameraError(IllegalStateException("Can't open camera"))
            }
            _isCameraOpened.resetIfCountZero()
        }
    }

    @Synchronized
    override fun startDetection() {
        assertNotClosed()
        isDetectionStarted.set(true)
    }

    @Synchronized
    override fun startPreview() {
        assertNotClosed()
        if (previewView == null) {
            return
        }

        cameraExecutor.submit {
            Log.d(TAG, "Start preview")

            if (cameraState != CameraState.Type.OPEN) {
                postCameraError(
                    IllegalStateException(
                        "You should call openCamera before calling startPreview. Current camera state is ${cameraState.name}",
                    ),
                )
                return@submit
            }

            val waitingLatch = CountDownLatch(1)
            uiHandler.post {
                if (preview != null && previewView != null) {
                    preview!!.setSurfaceProvider(previewView!!.surfaceProvider)
                    _isPreviewStarted.set(true)
                }
                waitingLatch.countDown()
            }
            if (!waitingLatch.await(MAX_AWAITING_TIME_IN_SECS, TimeUnit.SECONDS)) {
                postCameraError(IllegalStateException("Can't attach preview"))
            }
        }
    }

    @Synchronized
    override fun stopDetection() {
        assertNotClosed()
        isDetectionStarted.set(false)
    }

    @Synchronized
    override fun stopPreview() {
        assertNotClosed()
        if (previewView == null) {
            return
        }

        cameraExecutor.submit {
            Log.d(TAG, "Stop preview")

            preview?.let {
                it.setSurfaceProvider(null)
                _isPreviewStarted.set(false)
            }
        }
    }

    /**
     * postAtFrontOfQueue delivers the photo ahead of callbacks already waiting on the main thread.
     */
    private fun takePhoto(jpeg: Jpeg) {
        uiHandler.postAtFrontOfQueue {
            photoProcessor?.process(jpeg.content, jpeg.size, ImageFormat.JPEG, jpeg.imageInfo.rotationDegrees)
        }
    }


    /**
     * Passes PixelFormat.RGBA_8888 as the format along with the PNG bytes.
     */
    private fun takePhoto(png: Png) {
        uiHandler.postAtFrontOfQueue {
            photoProcessor?.process(png.content, png.size, PixelFormat.RGBA_8888, png.imageInfo.rotationDegrees)
        }
    }

    @Synchronized
    override fun takePhoto() {
        assertNotClosed()

        cameraExecutor.submit {
            Log.d(TAG, "Take photo")

            if (cameraState != CameraState.Type.OPEN) {
                postCameraError(IllegalStateException("You should call openCamera before calling takePhoto"))
                return@submit
            }

            try {
                isReadyToTakePhoto.await()
                isReadyToTakePhoto.resetIfCountZero()
            } catch (e: InterruptedException) {
                Log.e(TAG, "We have error while awaiting enough images", e)
                postCameraError(IllegalStateException("Can't take photo"))
                return@submit
            }

            if (isPngCaptureEnabled) {
                takePhoto(latestPng!!)
            } else {
                takePhoto(latestJpeg!!)
            }
        }
    }

    /**
     * Requests RGBA output when PNG capture is enabled and YUV otherwise, with output rotation
     * enabled so CameraX rotates frames before the analyzer sees them.
     */
    protected fun buildImageAnalysis(fpsRange: Range<Int>?): ImageAnalysis {
        val outputImageFormat = if (isPngCaptureEnabled) {
            ImageAnalysis.OUTPUT_IMAGE_FORMAT_RGBA_8888
        } else {
            ImageAnalysis.OUTPUT_IMAGE_FORMAT_YUV_420_888
        }

        val builder = ImageAnalysis.Builder()
            .setTargetResolution(cameraOptions.photoResolution)
            .setOutputImageRotationEnabled(true)
            .setBackpressureStrategy(0)
            .setOutputImageFormat(outputImageFormat)


        // Through Camera2 interop, sets auto control mode and a target AE frame-rate range; a
        // range of [30, 30] asks for a fixed 30 fps.
        if (fpsRange != null) {
            val extender = Camera2Interop.Extender(builder)

            extender.setCaptureRequestOption(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO)
            extender.setCaptureRequestOption(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, fpsRange)
        }

        return builder.build()
    }


    companion object {
        private val TAG = BaseFaceDetectionCameraController::class.simpleName

        /**
         * Both bounds are 30, asking for a constant frame rate.
         */
        private val WISHED_FPS: Range<Int> = Range<Int>(30, 30)

        /**
         * The timeout for the open, close and preview-attach waits.
         */
        private const val MAX_AWAITING_TIME_IN_SECS = 10L

        /**
         * Constant false, so every path takes the JPEG branch and the analyzer receives YUV
         * frames.
         */
        @JvmStatic
        protected val isPngCaptureEnabled = false
    }

}
