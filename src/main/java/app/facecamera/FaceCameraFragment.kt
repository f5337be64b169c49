/*
 * Runs a CameraX face capture screen: it gets camera permission, binds preview, analysis and
 * capture use cases once the view finder is laid out, and sends each analysis frame through
 * FrameCapturer back into analyze for face detection. Results are posted to the main thread and
 * handed to onFaceDetected. A photo is taken in one of two ways, set by
 * sessionViewModel.photoTakingType: a frame taken from the analyzer, or a JPEG saved by
 * ImageCapture and then decoded. Both ways end in onPhotoCaptured, which stores the photo and
 * starts cropping. setupCameraPreview must run before analyze or onPhotoCaptured, because both
 * read the lateinit cameraPreviewSize that only it assigns.
 */
package app.facecamera

import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Size
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.AspectRatio
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.exifinterface.media.ExifInterface
import app.camera.CameraUseCases
import app.camera.base.BaseCameraFragment
import app.camera.view.Size2
import app.photo.BitmapRotator
import cameralibrary.CameraLibraryEnum
import com.google.common.util.concurrent.ListenableFuture
import com.gallaza.gallazaSdk.SdkResponseModels.GallazaError
import com.gallaza.gallazaSdk.SdkResponseModels.GallazaErrorResponse
import com.gallaza.gallazaSdk.api.logging.GallazaLoggingTypeEnum
import com.gallaza.gallazaSdk.camerasession.commoncamerasession.domain.model.CameraXPhotoTakingType
import com.gallaza.gallazaSdk.camerasession.commoncamerasession.presentation.model.PhotoToCroppingType
import com.gallaza.gallazaSdk.camerasession.facecamerasession.ui.uiviewmodels.FaceDetectionResultModel
import com.gallaza.gallazaSdk.core.presentation.view.DIProvidingBaseActivity
import errors.GallazaErrorMessages as ErrorMessages
import framecapture.FrameCapturer
import java.io.File
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import logging.Logger
import permissions.PermissionCallback
import app.photo.BitmapPhoto
import ui.state2.ScreenState

/**
 * Subclasses react through onFaceDetected and notifyFaceCaptureDone. The fragment is also the
 * AnalysisListener passed to each FrameCapturer built in bindCamera.
 */
open class FaceCameraFragment : BaseCameraFragment(), FrameCapturer.AnalysisListener {
    // lens facing passed to the camera selector
    protected var lensFacing = 0

    /**
     * Built again on every bindCamera call. Until the first bind it is null, so the captureFrame
     * and captureFrameBytes calls made through ?. do nothing.
     */
    protected var frameCapturer: FrameCapturer? = null

    protected var titleText: TextView? = null

    protected lateinit var imageView: ImageView
    protected lateinit var backImageDefault: ImageView
    /**
     * releaseCamera sets this to null. After that, showViewFinder reports viewFinderNull instead
     * of binding.
     */
    protected var viewFinder: PreviewView? = null
    protected var overlayImageView: ImageView? = null
    protected var rootView: View? = null

    protected lateinit var takePhotoFabV2: ImageView
    protected lateinit var takePhotoFabIconV2: ImageView

    /**
     * previewHandler carries the repeating frame loop from startPreviewAnalysis. delayHandler
     * carries only the pending 2 s stop posted by onPhotoCaptured, so each can be cleared without
     * touching the other.
     */
    protected val previewHandler = android.os.Handler(Looper.getMainLooper())
    protected val delayHandler = Handler(Looper.getMainLooper())
    private var preview: Preview? = null
    private var imageAnalysis: ImageAnalysis? = null
    private var imageCapture: ImageCapture? = null
    private var camera: Camera? = null
    /**
     * Used only for takePicture callbacks, apart from the analyzer executor in sessionViewModel.
     * It is shut down in onDestroy.
     */
    private var cameraExecutor: Executor = Executors.newSingleThreadExecutor()
    private lateinit var cameraPreviewSize: Size2
    /**
     * Opens the controller on API 26+ and creates a fresh analyzer executor. It then defers camera
     * setup with post, so display, width and height are read on a later main-thread pass and not
     * during this call.
     */
    protected fun showViewFinder() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            croppingViewModel.getCameraController()?.openCamera()
        }

        // A new executor is needed because releaseCamera shuts the previous one down, and a
        // shut-down executor accepts no new tasks.
        sessionViewModel.executor = Executors.newSingleThreadExecutor()
        if (viewFinder == null) {
            reportError(Throwable("viewFinderNull"))
        } else {
            viewFinder!!.visibility = View.VISIBLE
            viewFinder!!.post {
                if (viewFinder == null || viewFinder!!.display == null) {
                    loggingHandler?.logEvent(
                        GallazaLoggingTypeEnum.CAMERALOG.tag,
                        "camerax_face_error_view_finder_display_null"
                    )
                    reportError(Throwable("camerax_face_error_view_finder_display_null"))
                } else {
                    setupCameraPreview()
                }
            }
        }
    }

    /**
     * Registered as a field initializer, so the launcher exists before the fragment is created, as
     * registerForActivityResult requires. Each result is mapped to a ScreenState and then handled
     * with a new CameraCallback.
     */
    private val permissionLauncher: ActivityResultLauncher<String> = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        val state = permissionsDelegate.resolveState(isGranted)
        handlePermissionState(state, CameraCallback(this))
    }

    /**
     * Sets the left and right margins to the parent's width and the top and bottom margins to its
     * height. For example, a 1080x1920 parent gives margins of 1080, 1920, 1080 and 1920. If the
     * parent is not yet measured, all four are 0.
     */
    protected fun applyImageMargins() {
        val params = imageView.layoutParams as ConstraintLayout.LayoutParams
        val scene = imageView.parent as ConstraintLayout

        val margin = scene.width
        params.setMargins(margin, scene.height, margin, scene.height)
        imageView.layoutParams = params
    }

    /**
     * Without permission, it clears the capture result, pauses the activity and asks for
     * permission, with no capture. With permission, it starts a capture and stops face detection
     * right away. For WITH_PICTURE the stop comes while the save is still running.
     */
    open fun requestCameraStart() {
        if (!permissionsDelegate.hasCameraPermission()) {
            croppingViewModel.resetCaptureResult()
            (activity as DIProvidingBaseActivity).setPausedState(true)
            permissionsDelegate.requestPermission(permissionLauncher)
            return
        }

        takePhoto(sessionViewModel.photoTakingType)
        mainViewModel.faceDetectionUseCase.stop()
    }

    /**
     * Needs preview to be set and sessionViewModel.executor to be non-null; setupCameraPreview
     * checks and arranges both before calling. unbindAll runs first, so a repeat call replaces the
     * bound use cases instead of adding to them.
     */
    open fun bindCamera(
        cameraSelector: CameraSelector,
        aspectRatio: Int,
        rotation: Int,
        cameraProvider: ProcessCameraProvider,
        resolution: Size,
    ) {
        frameCapturer = FrameCapturer(
            requireContext(),
            this,
            mainViewModel.isNfcRequired,
            false,
            loggingHandler
        )

        imageAnalysis = CameraUseCases.createImageAnalysis(resolution, rotation)
            .apply { setAnalyzer(sessionViewModel.executor!!, frameCapturer!!) }

        imageCapture = CameraUseCases.createImageCapture(aspectRatio, rotation)

        cameraProvider.unbindAll()

        camera = cameraProvider.bindToLifecycle(
            this,
            cameraSelector,
            preview,
            imageAnalysis,
            imageCapture
        )
    }

    /**
     * Picks the capture resolution from the preview's aspect ratio and binds the camera once the provider is ready.
     */
    protected fun setupCameraPreview() {
        // display is known to be non-null here, because showViewFinder checks it before calling.
        val rotation = viewFinder!!.display.rotation
        cameraPreviewSize = Size2(viewFinder!!.width, viewFinder!!.height)

        val previewWidth = cameraPreviewSize.width
        val previewHeight = cameraPreviewSize.height

        val aspectRatio = sessionViewModel.classifyAspectRatio(previewWidth, previewHeight)
        loggingHandler?.logEvent(
            GallazaLoggingTypeEnum.CAMERALOG.tag,
            "widthFinder: ${viewFinder!!.width} heightFinder: ${viewFinder!!.height}"
        )

        val resolution: Size
        // Any ratio other than RATIO_4_3 takes the 1080x1920 branch. This resolution goes only to
        // the analysis use case; preview and capture are built from aspectRatio alone.
        if (aspectRatio == AspectRatio.RATIO_4_3) {
            loggingHandler?.logEvent(GallazaLoggingTypeEnum.CAMERALOG.tag, "ratio 4:3")
            resolution = Size(1080, 1440)
        } else {
            loggingHandler?.logEvent(GallazaLoggingTypeEnum.CAMERALOG.tag, "ratio 16:9")
            resolution = Size(1080, 1920)
        }

        val cameraSelector = CameraUseCases.createCameraSelector(lensFacing)

        val cameraProviderFuture: ListenableFuture<ProcessCameraProvider> =
            ProcessCameraProvider.getInstance(requireContext())
        // The listener runs on the main executor after the provider future completes, so get()
        // returns without waiting.
        cameraProviderFuture.addListener(
            Runnable {
                val cameraProvider: ProcessCameraProvider =
                    cameraProviderFuture.get() as ProcessCameraProvider
                try {
                    preview = CameraUseCases.createPreview(aspectRatio, rotation)
                    preview!!.setSurfaceProvider(
                        viewFinder?.surfaceProvider
                    )
                    if (sessionViewModel.executor != null) {
                        // The fragment may have been detached while the provider was loading. In
                        // that case binding is skipped with no error report.
                        if (isAdded && context != null) {
                            bindCamera(cameraSelector, aspectRatio, rotation, cameraProvider, resolution)
                            // without face detection the capture button is enabled as soon as the camera is bound
                            if (mainViewModel.identificationResultsStore?.partnerInfo?.shouldDetectFace == false) {
                                takePhotoFabV2.isEnabled = true
                                takePhotoFabIconV2.alpha = 1.0f
                            }
                        }
                    } else {
                        reportError(Throwable("cameraExecutorNull"))
                    }
                } catch (ex: Exception) {
                    reportError(ex)
                } catch (ex: Throwable) {
                    reportError(ex)
                }
            },
            ContextCompat.getMainExecutor(requireContext())
        )
    }

    /**
     * Clears the preview, view finder, analysis and camera references and shuts down the analyzer
     * executor. imageCapture and frameCapturer are left in place.
     */
    protected fun releaseCamera() {
        viewFinder?.visibility = View.GONE
        preview = null
        viewFinder?.removeAllViews()
        viewFinder?.removeAllViewsInLayout()
        viewFinder = null
        imageAnalysis = null
        camera = null
        sessionViewModel.executor?.shutdown()
    }

    override fun onResume() {
        super.onResume()
        // On resume, analysis is rescheduled only if permission was already granted.
        if (permissionsGranted) {
            schedulePreview()
        }

        loggingHandler?.logEvent(GallazaLoggingTypeEnum.CAMERASESSION.tag, "onResume - FACE")
        Logger.log("onResumeFaceCameraSessionFragment")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Asks for permission as soon as the view exists if it is not yet granted, pausing the
        // activity until the result arrives.
        if (!permissionsGranted) {
            (activity as DIProvidingBaseActivity).setPausedState(true)
            permissionsDelegate.requestPermission(permissionLauncher)
        }

        observeStepData()
    }

    /**
     * ShowRationale, DeniedPermanently and Denied all show the same denied UI. RequestAgain
     * relaunches the request. Granted tells the delegate before running the callback. Any other
     * state is ignored.
     */
    private fun handlePermissionState(
        state: ScreenState,
        callback: PermissionCallback
    ) {
        when (state) {
            ScreenState.ShowRationale -> {
                showPermissionDenied()
            }

            ScreenState.DeniedPermanently -> {
                showPermissionDenied()
            }

            ScreenState.Denied -> {
                showPermissionDenied()
            }

            ScreenState.RequestAgain -> {
                permissionsDelegate.requestPermission(permissionLauncher)
            }

            ScreenState.Granted -> {
                permissionsDelegate.onPermissionGranted()
                callback.onGranted()
            }

            else -> Unit
        }
    }

    /**
     * Both handlers are cleared before the permission check. This stops any running frame loop,
     * and it cancels a pending 2 s stop from an earlier capture so that stop cannot end the new
     * loop.
     */
    private fun startPreviewAnalysis() {
        delayHandler.removeCallbacksAndMessages(null)
        previewHandler.removeCallbacksAndMessages(null)
        if (!permissionsDelegate.hasCameraPermission()) {
            return
        }

        // The frame loop runs only for record identification. Detection and the controller preview
        // start either way.
        if (mainViewModel.identificationResultsStore?.isRecordIdentification() == true) {
            // hands a frame to the cropping view model every 250 ms until the handler is cleared
            previewHandler.post(
                object : Runnable {
                    override fun run() {
                        frameCapturer?.captureFrameBytes { data, _ ->
                            croppingViewModel.processPhoto(data)
                        }
                        // The runnable posts itself again, giving about four frames a second. Only
                        // clearing previewHandler ends the loop.
                        previewHandler.postDelayed(this, 250)
                    }
                }
            )
        }

        mainViewModel.faceDetectionUseCase.start()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            croppingViewModel.getCameraController()?.startPreview()
        }
    }

    private fun takePhoto(type: CameraXPhotoTakingType) {
        when (type) {
            CameraXPhotoTakingType.WITH_FRAMES -> {
                // If the frame capture fails, the error is logged and the result is reset on the
                // UI thread before the permission dialog is shown.
                frameCapturer?.captureFrame(object : FrameCapturer.CaptureCallback {
                    override fun onCameraError(exception: Exception?) {
                        loggingHandler?.logEvent(
                            GallazaLoggingTypeEnum.ERROREVENT.tag,
                            exception?.message ?: "camera_error_ukn", exception
                        )
                        activity?.runOnUiThread {
                            croppingViewModel.resetCaptureResult()
                            showPermissionDialog()
                        }
                    }

                    override fun onFrameCaptured(bitmap: Bitmap, rotationDegrees: Int) {
                        loggingHandler?.logEvent(
                            GallazaLoggingTypeEnum.CAMERALOG.tag,
                            "framex_face_taken"
                        )

                        val photo = BitmapPhoto(bitmap, rotationDegrees)
                        onPhotoCaptured(
                            photo,
                            CameraLibraryEnum.FullScreenType(CameraXPhotoTakingType.WITH_FRAMES)
                        )
                    }
                })
            }

            CameraXPhotoTakingType.WITH_PICTURE -> {
                // Each capture gets its own cache file, named from nanoTime. Its callbacks run on
                // cameraExecutor, so decoding and scaling happen off the main thread.
                croppingViewModel.enableButtons()

                val file = File(
                    requireContext().cacheDir,
                    "face_${System.nanoTime()}.jpg"
                )

                val outputFileOptions = ImageCapture.OutputFileOptions.Builder(file).build()

                imageCapture?.takePicture(
                    outputFileOptions,
                    cameraExecutor,
                    object : ImageCapture.OnImageSavedCallback {
                        override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                            loggingHandler?.logEvent(
                                GallazaLoggingTypeEnum.CAMERALOG.tag,
                                "capturex_face_taken"
                            )

                            var resultUri: Uri? = outputFileResults.savedUri
                            // savedUri can be null for file output, so the URI of the target file
                            // is used instead. Its path is then a real file path that
                            // ExifInterface can open.
                            if (resultUri == null) {
                                resultUri = Uri.fromFile(file)
                            }

                            val bitmap = loadBitmap(resultUri)

                            val exif = ExifInterface(resultUri.path!!)
                            // A missing orientation tag reads as ORIENTATION_NORMAL. The converted
                            // degrees are stored with the scaled bitmap in BitmapPhoto.
                            val exifOrientation: Int = exif.getAttributeInt(
                                ExifInterface.TAG_ORIENTATION,
                                ExifInterface.ORIENTATION_NORMAL
                            )
                            val rotationDegrees: Int =
                                BitmapRotator.exifToDegrees(exifOrientation)

                            val scaledBitmap = FrameCapturer.scaleBitmap(
                                bitmap,
                                960,
                                640
                            )
                            val photo = BitmapPhoto(scaledBitmap, rotationDegrees)
                            onPhotoCaptured(
                                photo,
                                CameraLibraryEnum.FullScreenType(CameraXPhotoTakingType.WITH_PICTURE)
                            )
                            // Each capture uses its own cache file. It is removed once decoded.
                            if (file.exists()) {
                                file.delete()
                            }
                        }

                        // Runs on cameraExecutor. It logs the failure and clears the capture
                        // result with no retry, so the cache file is left where it is.
                        override fun onError(exception: ImageCaptureException) {
                            loggingHandler?.logEvent(
                                GallazaLoggingTypeEnum.CAMERALOG.tag,
                                "capturex_face_error_$exception"
                            )
                            croppingViewModel.resetCaptureResult()
                        }
                    })
            }

            else -> Unit
        }
    }

    /**
     * A null message is logged as an empty string. In document-only mode it sets MFA required 300
     * ms later on the main looper. Otherwise it shows the activity's captureHelper, but only when
     * the activity is a DIProvidingBaseActivity.
     */
    open fun reportError(ex: Throwable) {
        loggingHandler?.logEvent(
            GallazaLoggingTypeEnum.CAMERALOG.tag,
            ex.message ?: "",
            ex
        )

        if (mainViewModel.isDocumentOnly) {
            Handler(Looper.getMainLooper()).postDelayed(
                {
                    mainViewModel.setMfaRequired(true)
                },
                300
            )
        } else {
            (activity as? DIProvidingBaseActivity)?.captureHelper?.show()
        }
    }

    /**
     * Called by FrameCapturer on the analyzer executor. It passes the frame with the preview size
     * and overlay to face detection and posts each result to the main thread.
     */
    override fun analyze(image: ImageProxy?) {
        mainViewModel.faceDetectionUseCase.analyze(
            image,
            cameraPreviewSize,
            overlayImageView
        ) { faceDetectionResultModel: FaceDetectionResultModel ->
            Handler(Looper.getMainLooper()).post {
                // A frame still in detection when the screen went answers after it: dropped.
                if (isAdded) onFaceDetected(
                    faceDetectionResultModel
                )
            }
        }
    }

    /**
     * Does nothing by default. Results arrive only while the fragment is added.
     */
    open fun onFaceDetected(faceDetectionResultModel: FaceDetectionResultModel) {
        // override for face detection
    }

    /**
     * The UI-thread part stops early if the activity is gone or there is no current document.
     * Otherwise it stores the photo, view size and library type. If zoom liveness is enabled it
     * reports a fatal error instead of cropping; if not, it starts FACE cropping and calls
     * notifyFaceCaptureDone.
     */
    protected fun onPhotoCaptured(capturedImage: BitmapPhoto, cameraLibraryEnum: CameraLibraryEnum) {
        activity?.runOnUiThread(
            Runnable {
                if ((activity == null || mainViewModel.currentDocumentStore.getCurrentDocument() == null)) {
                    return@Runnable
                }

                mainViewModel.cameraUIParametersStore.setBitmapPhoto(capturedImage)
                mainViewModel.cameraUIParametersStore.setCameraViewSize(cameraPreviewSize)
                mainViewModel.cameraUIParametersStore.setCameraLibrary(cameraLibraryEnum)

                if (mainViewModel.identificationResultsStore?.isZoomLivenessEnabled() == true) {
                    mainViewModel.reportFatalError(GallazaError(
                        GallazaErrorResponse(
                            ErrorMessages.livenessNotIntegrated(),
                            "Liveness SDK module not integrated in the app module. Check documentation for integrating liveness SDK"
                        ),
                        true,
                        1200
                    ))
                    return@Runnable
                }

                croppingViewModel.startCropping(
                    capturedImage,
                    cameraPreviewSize,
                    PhotoToCroppingType.FACE,
                    false,
                    cameraLibraryEnum = cameraLibraryEnum
                )
                notifyFaceCaptureDone()
            }
        )

        // The frame loop keeps feeding frames for 2 s after a capture, then stops. A restart in
        // startPreviewAnalysis clears this pending stop first.
        delayHandler.postDelayed(
            {
                previewHandler.removeCallbacksAndMessages(null)
            },
            2000L
        )
    }

    /**
     * Each observer restarts preview analysis when it gets true. The loading overlay observer
     * first saves the current step name, taken from the currentStep value that observeStepData
     * keeps up to date.
     */
    protected fun observeViewModel() {
        mainViewModel.progressVisibility.observe(
            viewLifecycleOwner
        ) { shouldRestartDetectors: Boolean? ->
            if (shouldRestartDetectors != null && shouldRestartDetectors) {
                startPreviewAnalysis()
            }
        }

        mainViewModel.loadingOverlayLiveData.observe(viewLifecycleOwner) { shouldShow: Boolean? ->
            if (shouldShow != null && shouldShow) {
                mainViewModel.cameraPhotoStore?.saveStep(currentStep.getName())
                startPreviewAnalysis()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Until this runs, the loggingHandler?. calls skip logging.
        loggingHandler = mainViewModel.internalLoggingHandlerUseCase
        Logger.log("onFaceSessionOnCreate")
    }

    override fun onDestroy() {
        super.onDestroy()
        (cameraExecutor as? ExecutorService)?.shutdown()
    }

    private fun observeStepData() {
        mainViewModel.currentStepLiveData.observe(viewLifecycleOwner) {
            currentStep = it
        }
    }

    protected fun observeVisibility() {
        mainViewModel.primaryVisibilityLiveData.observe(viewLifecycleOwner) { visible: Boolean? ->
            visible?.let {
                // A null value is ignored. false uses INVISIBLE, so the image keeps its space in
                // the layout.
                imageView.visibility = if (visible) View.VISIBLE else View.INVISIBLE
            }
        }
    }

    /**
     * Uses the base mainHandler, which startPreviewAnalysis does not clear, so a scheduled start
     * still runs after a restart.
     */
    protected fun schedulePreview() {
        mainHandler.postDelayed(
            { startPreviewAnalysis() },
            100L
        )
    }

    /**
     * Runs after cropping has started. Subclasses can replace it; by default it sets the flag on
     * the view model.
     */
    protected open fun notifyFaceCaptureDone() {
        mainViewModel.setGarreTecEnabled(true)
    }

    /**
     * On grant it unpauses the activity, binds the camera through showViewFinder, and starts
     * analysis 100 ms later.
     */
    class CameraCallback internal constructor(private val fragment: FaceCameraFragment) :
        PermissionCallback {
        override fun onGranted() {
            (fragment.activity as DIProvidingBaseActivity).setPausedState(false)
            fragment.showViewFinder()
            fragment.schedulePreview()
        }
    }
}
