/*
 * Runs a document capture screen on CameraX. Once camera permission is granted, onResume or the
 * permission callback calls setupCamera, which shows the preview view, waits for its display, then
 * binds preview, analysis and capture use cases on the main executor, with analysis frames going
 * to the capture feature's camera session. A self-reposting runnable on frameLoopHandler keeps
 * requesting captures whose bytes go to the cropping view model; detection results come back
 * through observeDetectionResults and, when a template is found, pass through handleCaptureRequest
 * to deliverCapturedPhoto for cropping. On NFC-optional steps the fragment also receives bitmaps
 * in onBitmap for angle detection and shows angle feedback instead of taking a photo at once.
 * releaseCamera drops the camera references, and onPause turns the torch off and releases the
 * capture feature.
 */
package app.elrotor

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.RectF
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Size
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatImageView
import androidx.camera.core.Camera
import androidx.camera.core.CameraControl
import androidx.camera.core.CameraInfoUnavailableException
import androidx.camera.core.CameraSelector
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.MeteringPoint
import androidx.camera.core.Preview
import androidx.camera.core.SurfaceOrientedMeteringPointFactory
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.exifinterface.media.ExifInterface
import androidx.lifecycle.Observer

import angleresult.DocumentAngleResult
import camera.CameraSession
import app.camera.view.DensityUtils
import app.camera.view.FrameCalculator
import app.camera.view.Size2
import cameralibrary.CameraLibraryEnum
import app.camera.CameraUseCases
import capture.CaptureListener
import app.camera.base.BaseCameraFragment
import gallaza.capture.ui.CameraOverlayController
import gallaza.capture.ui.SmartIDCaptureFeature
import app.crop.CropCalculator
import croparea.CropRect
import frames.FrameResults
import app.detection.mapper.ResultRectMapper
import documents.DocumentStep
import app.lifecycle.ConsumableEvent
import app.lifecycle.EventObserver
import app.photo.BitmapRotator
import logging.Logger
import permissions.PermissionCallback
import ui.state2.ScreenState
import app.photo.BitmapPhoto
import app.res.R
import app.ui.afterLayout

import com.google.common.util.concurrent.ListenableFuture
import com.gallaza.gallazaSdk.api.logging.GallazaLoggingTypeEnum
import com.gallaza.gallazaSdk.camerasession.commoncamerasession.domain.model.CameraXPhotoTakingType
import com.gallaza.gallazaSdk.camerasession.commoncamerasession.presentation.model.PhotoToCroppingType
import com.gallaza.gallazaSdk.core.presentation.view.DIProvidingBaseActivity
import com.gallaza.gallazaSdk.core.presentation.view.GallazaMainActivity
import com.gallaza.gallazaSdk.idenfycore.ui.customviews.CustomViewHolder

import java.io.File
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Document capture screen that binds CameraX preview, analysis and capture, and receives frames
 * for angle detection through BitmapCallback.
 */
open class ElroTorFragment : BaseCameraFragment(), CameraSession.BitmapCallback {
    protected var instructionText: TextView? = null
    protected lateinit var imageView: ImageView
    protected var backImageView: AppCompatImageView? = null
    protected lateinit var backImageDefault: ImageView
    protected var flashButton: ImageView? = null
    protected var overlayImage: ImageView? = null
    protected lateinit var takePhotoFabV2: ImageView
    protected lateinit var takePhotoFabIconV2: ImageView
    private var viewFinder: PreviewView? = null
    private var imageAnalysis: ImageAnalysis? = null
    private var imageCapture: ImageCapture? = null
    protected var documentManager: SmartIDCaptureFeature? = null
        private set
    protected var stateListener: StateListener? = null
    /**
     * Used only by computeCropRect to turn the overlay size and margins into the crop rectangle.
     */
    private val cropCalculator = CropCalculator()
    private var preview: Preview? = null
    /**
     * Registered when the fragment is constructed, as the Activity Result API requires
     * registration before the fragment is created; the result goes to onPermissionResult, and the
     * launcher is used from onViewCreated, takePhotoNow and the RequestAgain state.
     */
    private val permissionLauncher: ActivityResultLauncher<String> = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted: Boolean -> this.onPermissionResult(isGranted) }
    /**
     * Assigned by initCamera from the preview view's size; deliverCapturedPhoto reads it, so a
     * capture must not be delivered before initCamera has run, because reading an unassigned
     * lateinit property throws.
     */
    private lateinit var cameraPreviewSize: Size2
    protected var cameraActive: Boolean = false
    /**
     * Document aspect ratio handed to the capture feature in initCamera, to the crop frame in
     * setAspectRatio and to startCropping; setAspectRatio overwrites it, and a value of -1.0 skips
     * the frame layout.
     */
    protected var aspectRatio: Double = 1.436781644821167
        private set
    protected var flashEnabled: Boolean = false
        private set
    protected var documentUploadMode: Boolean = false
    private var cropToRectangle: Boolean = true
    /**
     * Carries the frame-loop runnable; since both handlers sit on the main looper,
     * removeCallbacksAndMessages(null) on one stops only its own pending work.
     */
    protected val frameLoopHandler = Handler(android.os.Looper.getMainLooper())
    /**
     * Carries the 2000 ms stop posted by handleCaptureRequest; onProgressChanged and
     * onLoadingChanged clear it so a pending stop does not end a freshly started loop.
     */
    protected val delayHandler = Handler(android.os.Looper.getMainLooper())
    /**
     * Passed to DensityUtils.marginFor in computeCropRect as the extra margin for the crop
     * rectangle.
     */
    private var previewRatioType = 5
    protected var overlayView: View? = null

    private var camera: Camera? = null
    private var cameraControl: CameraControl? = null
    protected var previewContainer: RelativeLayout? = null
    /**
     * Single-thread executor on which ImageCapture delivers takePicture callbacks; it is typed as
     * Executor, so onDestroy casts it back to shut it down.
     */
    private var cameraExecutor: Executor = Executors.newSingleThreadExecutor()
    protected var overlayLayout: RelativeLayout? = null
        private set
    protected var cameraUiController: CameraOverlayController? = null
        private set
    /**
     * Read by initCamera when building the camera selector, so a change applies only at the next
     * initCamera.
     */
    protected var lensFacing = CameraSelector.LENS_FACING_BACK
    protected var captureStarted: Boolean = false
    protected var autoCaptureEnabled: Boolean = false
        private set

    protected fun setViewFinder(view: PreviewView?) {
        viewFinder = view
    }

    protected fun setOverlayLayout(layout: RelativeLayout?) {
        overlayLayout = layout
    }

    /**
     * Read in deliverCapturedPhoto to choose between the rectangle and no-rectangle cropping
     * types.
     */
    protected fun setCropToRectangle(cropToRectangle: Boolean) {
        this.cropToRectangle = cropToRectangle
    }

    /**
     * Takes effect at the next computeCropRect, when the extra margin is looked up.
     */
    protected fun setPreviewRatioType(previewRatioType: Int) {
        this.previewRatioType = previewRatioType
    }

    /** Lays the cropping frame out for the document's aspect ratio once the overlay is measured. */
    protected fun setupCameraView() {
        // The Double is narrowed to Float and widened back, so aspectRatio may change in its
        // lowest digits while keeping its value otherwise.
        setAspectRatio(aspectRatio.toFloat())
    }

    /** Shows or hides the flash and lens-switch buttons. */
    protected fun setCameraControlsVisible(visible: Boolean) {
        // GONE rather than INVISIBLE, so hidden buttons also give up their layout space.
        val visibility = if (visible) View.VISIBLE else View.GONE
        flashButton?.visibility = visibility
        backImageView?.visibility = visibility
    }

    protected fun setAutoCaptureEnabled(enabled: Boolean) {
        autoCaptureEnabled = enabled
    }

    /** Whether the partner offers NFC reading as an option for the document. */
    protected fun isNfcOptionalFlow(): Boolean =
        mainViewModel.identificationResultsStore?.partnerInfo?.nfcOptional == true

    /** Whether each step's upload must finish before the flow goes on. */
    protected fun isWaitingForStepUpload(): Boolean =
        mainViewModel.identificationResultsStore?.isWaitingForStepUpload() == true

    /**
     * Shows the document overlay through the capture feature unless the photo result fragment is
     * present or capture is not allowed for currentStep; it is open, so subclasses may replace
     * these checks.
     */
    open fun showDocumentUi() {
        // The lookup uses the activity's fragment manager, so the overlay stays hidden as long as
        // a fragment with this tag exists anywhere in the activity.
        if (requireActivity().supportFragmentManager.findFragmentByTag("DOCUMENT_PHOTO_RESULT_FRAGMENT") != null) {
            return
        }
        if (croppingViewModel.isCaptureAllowed(currentStep)) {
            val manager: SmartIDCaptureFeature? = documentManager
            if (manager != null) {
                // The document type passed here is null when there is no current document or it
                // has no type data.
                manager.showDocumentOverlay(
                    this.getContext(),
                    mainViewModel.getIssuingCountry(),
                    mainViewModel.currentDocumentStore.getCurrentDocument()?.documentTypeData?.type
                )
            }
        }
    }

    /**
     * Returns the first child of previewContainer, or null when the container is null or empty;
     * onViewCreated hands it to the overlay controller, and applyCropMargins draws on it only when
     * it is a CustomViewHolder.
     */
    protected fun getCameraChildView(): View? {
        if (previewContainer != null) {
            if (previewContainer?.getChildAt(0) != null) {
                return previewContainer?.getChildAt(0)
            }
        }
        return null
    }

    /**
     * Requires viewFinder to be non-null and attached to a display, which onViewFinderLaidOut
     * checks first; it reads rotation and size, picks the analysis resolution, configures the
     * capture feature, then binds the use cases once the camera provider future completes.
     */
    protected fun initCamera() {
        // The rotation is read once here, so the use cases bound below keep this rotation until
        // initCamera runs again.
        val pvRotation: Int = viewFinder!!.display.rotation

        val width: Int = viewFinder!!.width
        val height: Int = viewFinder!!.height

        cameraPreviewSize = Size2(width, height)

        // 0 selects the 4:3 resolution, anything else 16:9
        val aspectRatioType: Int = sessionViewModel.classifyAspectRatio(
            cameraPreviewSize.width,
            cameraPreviewSize.height
        )
        loggingHandler?.logEvent(
            GallazaLoggingTypeEnum.CAMERALOG.tag,
            "width: " + cameraPreviewSize.width + " height: " + cameraPreviewSize.height
        )

        // Example: classification 0 gives Size(1080, 1440) and any other value gives Size(1080,
        // 1920); this size is used only for the ImageAnalysis use case, while preview and capture
        // receive the ratio type itself.
        val targetResolution: Size
        if (aspectRatioType == 0) {
            loggingHandler?.logEvent(GallazaLoggingTypeEnum.CAMERALOG.tag, "ratio 4:3")
            targetResolution = Size(1080, 1440)
        } else {
            loggingHandler?.logEvent(GallazaLoggingTypeEnum.CAMERALOG.tag, "ratio 16:9")
            targetResolution = Size(1080, 1920)
        }

        // Read again from viewFinder; the values match the earlier ones unless the view changed
        // size in between.
        cameraPreviewSize =
            Size2(viewFinder!!.width, viewFinder!!.height)

        // Runs before binding, so the capture feature has the preview size, aspect ratio and
        // cropping area before its camera session is set as the analyzer.
        documentManager?.configure(
            cameraPreviewSize,
            aspectRatio,
            croppingViewModel.getCroppingAreaStore().croppingArea
        )

        val cameraSelector: CameraSelector = CameraUseCases.createCameraSelector(lensFacing)
        val cameraProviderFuture: ListenableFuture<ProcessCameraProvider> =
            ProcessCameraProvider.getInstance(requireContext())

        // The listener runs on the main executor after the future completes, so get() in
        // bindCameraUseCases returns at once, and bindToLifecycle is called on the main thread as
        // CameraX requires.
        cameraProviderFuture.addListener(
            { this.bindCameraUseCases(cameraProviderFuture, aspectRatioType, pvRotation, targetResolution, cameraSelector) },
            ContextCompat.getMainExecutor(requireContext())
        )

        // Installed immediately; until binding sets camera, taps are consumed but send no focus
        // action.
        setupTouchFocus()
    }

    /**
     * The suppression is needed because the touch listener consumes events without calling
     * performClick.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun setupTouchFocus() {
        viewFinder?.setOnTouchListener { view: View, motionEvent: MotionEvent ->
            handleTouchFocus(
                view,
                motionEvent
            )
        }
    }

    /**
     * Returns true for ACTION_DOWN so the view keeps receiving the gesture and ACTION_UP arrives;
     * every other action returns false and is left to the view.
     */
    private fun handleTouchFocus(view: View, motionEvent: MotionEvent): Boolean {
        when (motionEvent.action) {
            MotionEvent.ACTION_DOWN -> return true
            MotionEvent.ACTION_UP -> {
                try {
                    val previewView = viewFinder

                    if (previewView != null) {
                        // The factory normalises by the preview size, so a tap at (540, 960) on a
                        // 1080 by 1920 view becomes the point (0.5, 0.5), the centre of the
                        // surface.
                        val focusPoint: MeteringPoint =
                            SurfaceOrientedMeteringPointFactory(previewView.width.toFloat(), previewView.height.toFloat())
                                .createPoint(motionEvent.x, motionEvent.y)
                        val camera = camera
                        if (camera != null) {
                            val cameraControl = camera.cameraControl
                            if (cameraControl != null) {
                                val focusMeteringAction = FocusMeteringAction.Builder(
                                    focusPoint,
                                    FocusMeteringAction.FLAG_AF
                                )
                                // Without this, CameraX cancels the focus and metering action
                                // after its default duration; here the lock holds until the next
                                // action.
                                focusMeteringAction.disableAutoCancel()
                                val action: FocusMeteringAction = focusMeteringAction.build()
                                cameraControl.startFocusAndMetering(action)
                            }
                        }
                    }
                } catch (e: CameraInfoUnavailableException) {
                    // ignore
                }
                // The tap is reported as handled even when no focus action was sent, for example
                // when camera is still null.
                return true
            }
            else -> return false
        }
    }

    /**
     * A new single-thread executor is stored in sessionViewModel each time, before the null check;
     * bindCameraUseCases reports cameraExecutorNull without it, and releaseCamera shuts it down.
     */
    private fun showViewFinder() {
        sessionViewModel.executor = Executors.newSingleThreadExecutor()
        if (viewFinder == null) {
            handleCameraError(Throwable("viewFinderNull"))
            return
        }


        viewFinder?.visibility = View.VISIBLE
        if (backImageView != null) {
            backImageView!!.visibility = View.VISIBLE
        }
        // post runs onViewFinderLaidOut later on the main thread, after the view is attached,
        // rather than now when its size and display may not yet be set.
        viewFinder!!.post { onViewFinderLaidOut() }

    }

    private fun onViewFinderLaidOut() {
        // Update the ViewFinders preview, only if the actual `display` is available
        val iilhuc = loggingHandler

        if (viewFinder?.display != null) {
            initCamera()


        } else {
            // The error path logs this event and hands a viewFinderDisplayNull error to
            // handleCameraError, which either re-enables the camera session after 300 ms or
            // finishes the flow.
            iilhuc?.logEvent(
                GallazaLoggingTypeEnum.CAMERALOG.tag,
                "camerax_document_error_view_finder_display_null"
            )

            handleCameraError(Throwable("viewFinderDisplayNull"))
        }
    }


    /**
     * With permission, an NFC-optional step whose result is not shown switches to angle-guided
     * capture: controls hide, angle timers start, feedback shows and the frame loop starts,
     * without taking a photo; otherwise angle detection is disabled and a photo is taken in the
     * session's mode. Without permission the result is reset, the activity paused and permission
     * requested.
     */
    protected fun takePhotoNow() {
        if (permissionsDelegate.hasCameraPermission()) {
            val identificationUserDetailsService = mainViewModel.identificationUserDetailsService

            // A null user-details service counts as not NFC-optional, so the photo path below
            // runs.
            if (identificationUserDetailsService?.isNfcOptionalStep(currentStep.getName()) ?: false) {
                // Comparing with false also fails when cameraUiController is null, so with no
                // controller the normal photo path runs.
                if (cameraUiController?.isResultVisible == false) {
                    cameraUiController?.hideCaptureControls()
                    // Timer start and feedback run on the UI thread; the empty lambda means
                    // nothing extra happens when the feedback finishes.
                    activity?.runOnUiThread {
                        mainViewModel.documentAngleDetectionUseCase.startTimers(true)
                        cameraUiController?.showAngleFeedback(mainViewModel.documentAngleDetectionUseCase.getCurrentModel()) {}
                    }
                    startFrameLoop()
                    return
                }
            }
            mainViewModel.documentAngleDetectionUseCase.disable(true)
            val photoTakingType: CameraXPhotoTakingType = sessionViewModel.photoTakingType
            takePhoto(photoTakingType)
        } else {
            // stop capture to let user respond to permission dialog
            croppingViewModel.resetCaptureResult()
            (activity as DIProvidingBaseActivity).setPausedState(true)
            // onPermissionResult unpauses the activity only when the new state is Granted.
            permissionsDelegate.requestPermission(permissionLauncher)
        }
    }

    /**
     * WITH_FRAMES only installs a listener, and whenever the capture feature calls onCaptured the
     * bitmap and rotation go to handleCaptureRequest; WITH_PICTURE writes a JPEG through
     * ImageCapture and decodes it; any other type does nothing.
     */
    private fun takePhoto(photoTakingType: CameraXPhotoTakingType) {
        when (photoTakingType) {
            CameraXPhotoTakingType.WITH_FRAMES -> documentManager?.setCaptureListener(object : CaptureListener {
                override fun onCaptured(bitmap: Bitmap, rotation: Int) {
                    loggingHandler?.logEvent(GallazaLoggingTypeEnum.CAMERALOG.tag, "framex_doc_taken")
                    handleCaptureRequest(BitmapPhoto(bitmap, rotation), CameraLibraryEnum.FullScreenType(CameraXPhotoTakingType.WITH_FRAMES))
                }

                override fun onCameraError(e: Exception?) {
                    loggingHandler?.logEvent(GallazaLoggingTypeEnum.ERROREVENT.tag, e?.message ?: "camera_error_ukn", e)
                    // runOnUiThread moves the reset and the permission dialog to the main thread
                    // whichever thread reports the error.
                    activity?.runOnUiThread {
                        croppingViewModel.resetCaptureResult()
                        showPermissionDialog()
                    }
                }
            })

            CameraXPhotoTakingType.WITH_PICTURE -> {
                croppingViewModel.clearResult()
                val folder: File = requireContext().cacheDir
                // Each capture writes its own cache file, which is deleted once the bitmap has
                // been decoded and handed on.
                val photo = File(folder, "document_${System.nanoTime()}.jpg")
                val outputFileOptions: ImageCapture.OutputFileOptions = ImageCapture.OutputFileOptions.Builder(photo).build()
                // Callbacks run on cameraExecutor, a background thread, so decoding and the EXIF
                // read below happen off the main thread; handleCaptureRequest moves delivery back
                // to the UI thread.
                imageCapture?.takePicture(
                    outputFileOptions, cameraExecutor,
                    object : ImageCapture.OnImageSavedCallback {
                        override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                            loggingHandler?.logEvent(GallazaLoggingTypeEnum.CAMERALOG.tag, "capturex_doc_taken")

                            // savedUri can be null, so a Uri of the known file is used instead;
                            // uri.path!! below relies on it being a file Uri.
                            val uri = output.savedUri ?: Uri.fromFile(photo)
                            val bitmap: Bitmap = loadBitmap(uri)


                            // BitmapRotator.exifToDegrees turns the EXIF orientation code into the
                            // rotation kept alongside the bitmap; a missing tag reads as
                            // ORIENTATION_NORMAL.
                            val rotation = BitmapRotator.exifToDegrees(
                                ExifInterface(uri.path!!).getAttributeInt(
                                    ExifInterface.TAG_ORIENTATION,
                                    ExifInterface.ORIENTATION_NORMAL
                                )
                            )

                            handleCaptureRequest(
                                BitmapPhoto(
                                    bitmap,
                                    rotation
                                ), CameraLibraryEnum.FullScreenType(CameraXPhotoTakingType.WITH_PICTURE)
                            )

                            // Deleting here is possible because handleCaptureRequest has already
                            // received the decoded bitmap, and delivery uses that bitmap rather
                            // than the file.
                            if (photo.exists()) {
                                photo.delete()
                            }
                        }

                        // A failed capture only logs the exception text and resets the capture
                        // result; no photo is delivered.
                        override fun onError(exception: ImageCaptureException) {
                            loggingHandler?.logEvent(GallazaLoggingTypeEnum.CAMERALOG.tag, "capturex_doc_error_$exception")
                            croppingViewModel.resetCaptureResult()
                        }
                    })
            }
            else -> {}
        }
    }

    /**
     * On NFC-optional steps takePhotoNow starts the loop instead; a null user-details service is
     * treated as not NFC-optional here, so startFrameLoop is reached and logs it.
     */
    private fun retryFrameLoop() {
        if (mainViewModel.identificationUserDetailsService?.isNfcOptionalStep(currentStep.getName()) ?: false) return
        startFrameLoop()
    }

    private fun startFrameLoop() {
        if (mainViewModel.identificationUserDetailsService == null) {
            loggingHandler?.logEvent(
                GallazaLoggingTypeEnum.CAMERALOG.tag,
                "identificationUserDetailsService null",
                Throwable("identificationUserDetailsService null")
            )
            return
        }
        if (!permissionsDelegate.hasCameraPermission()) return
        // Read once when the chain starts, so a running chain keeps its interval and callback
        // choice even if currentStep changes later.
        val isNfcOptional = mainViewModel.identificationUserDetailsService!!.isNfcOptionalStep(currentStep.getName())

        // The runnable re-posts itself on frameLoopHandler every 150 ms on NFC-optional steps and
        // every 250 ms otherwise. It stops only when frameLoopHandler's callbacks are removed, which
        // happens in onProgressChanged, in onLoadingChanged and 2 s after a capture. Each call
        // starts another chain, so callers clear frameLoopHandler first. On NFC-optional steps this
        // fragment is passed as the BitmapCallback, so frames also reach onBitmap for angle
        // detection.
        if (mainViewModel.identificationUserDetailsService!!.isDocumentSelectionShown() || isNfcOptional) {
            frameLoopHandler.post(object : Runnable {
                override fun run() {
                    // Each tick requests a capture whose bytes go to
                    // croppingViewModel.processPhoto; the rotation argument is ignored.
                    documentManager?.requestCapture(
                        { bitmap: ByteArray, _: Int -> croppingViewModel.processPhoto(bitmap) },
                        if (isNfcOptional) this@ElroTorFragment else null
                    )
                    // The delay counts from the end of requestCapture, so on an NFC-optional step
                    // ticks start at about 0, 150 and 300 ms and otherwise at 0, 250 and 500 ms,
                    // until frameLoopHandler is cleared.
                    frameLoopHandler.postDelayed(this, (if (isNfcOptional) 150 else 250).toLong())
                }
            })
        }
    }

    /**
     * Keeps currentStep in step with combinedStepLiveData while the view exists, so every
     * NFC-optional check in this class reads the latest step.
     */
    private fun observeCombinedStep() {
        mainViewModel.combinedStepLiveData
            .observe(
                viewLifecycleOwner,
                Observer { combinedStep: DocumentStep -> currentStep = combinedStep }
            )
    }

    /**
     * With showViewFinder true the camera is built again; false, as onLoadingChanged passes, only
     * reshows the document overlay over the running preview. When capture is allowed the manual
     * buttons hide and the overlay shows, and NFC-optional steps also hide the back button.
     */
    protected fun setupCamera(showViewFinder: Boolean = true) {
        if (showViewFinder) {
            showViewFinder()
        } else {
            showDocumentUi()
        }
        val isAllowed = croppingViewModel.isCaptureAllowed(currentStep)
        if (isAllowed) {
            // INVISIBLE keeps the buttons' layout space, so showCaptureUi can make them visible
            // again without moving other views.
            takePhotoFabV2.visibility = View.INVISIBLE
            if (overlayLayout != null) {
                overlayLayout!!.visibility = View.VISIBLE
            }
            takePhotoFabIconV2.visibility = View.INVISIBLE
            if (backImageView != null) backImageView!!.visibility = View.INVISIBLE
        }

        if (mainViewModel.identificationUserDetailsService != null && mainViewModel.identificationUserDetailsService!!.isNfcOptionalStep(currentStep.getName())) {
            if (backImageView != null) {
                backImageView!!.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Called after binding because hasFlashUnit needs a bound camera; with no flash unit or no
     * camera the button keeps its current visibility but is disabled and dimmed to 40 percent.
     */
    private fun updateFlashButton() {
        val hasFlash = camera?.cameraInfo?.hasFlashUnit() == true
        if (hasFlash) {
            flashButton?.visibility = View.VISIBLE
            flashButton?.isEnabled = true
            flashButton?.alpha = 1f
        } else {
            flashButton?.isEnabled = false
            flashButton?.alpha = 0.4f
        }
    }

    /**
     * Shown when detection gives nothing usable: progress is set one below the upload count, so 3
     * uploads gives 2, the instructions and manual capture buttons appear, and the overlay layout
     * hides.
     */
    private fun showCaptureUi() {
        mainViewModel.identificationSession?.let { session ->
            val progress = session.getUploadCount() - 1
            session.setProgress(progress)
        }
        instructionText?.text = getString(R.string.document_camera_instructions)
        takePhotoFabV2.visibility = View.VISIBLE
        takePhotoFabIconV2.visibility = View.VISIBLE
        if (viewFinder != null) {
            viewFinder!!.visibility = View.VISIBLE
        }
        if (overlayLayout != null) {
            overlayLayout!!.visibility = View.INVISIBLE
        }
    }

    /**
     * Runs on the UI thread through handleCaptureRequest and does nothing when the fragment is
     * detached or there is no current document.
     */
    private fun deliverCapturedPhoto(photo: BitmapPhoto, cameraType: CameraLibraryEnum) {
        if (activity == null) return

        mainViewModel.currentDocumentStore.getCurrentDocument() ?: return

        // cropToRectangle defaults to true, giving DOCUMENT_RECTANGLE.
        val type = if (cropToRectangle) PhotoToCroppingType.DOCUMENT_RECTANGLE
        else PhotoToCroppingType.DOCUMENT_NO_RECTANGLE

        // The torch is switched off only when the flash button is visible; setFlashEnabled also
        // resets the icon and flashEnabled.
        if (flashButton?.visibility == View.VISIBLE) {
            setFlashEnabled(false)
        }

        croppingViewModel.startCropping(
            photo,
            cameraPreviewSize,
            type,
            false,
            aspectRatio,
            cameraLibraryEnum = cameraType
        )
        // setValue must run on the main thread, which holds because handleCaptureRequest posts
        // this method through runOnUiThread.
        mainViewModel.documentPreviewLiveData.setValue(ConsumableEvent(true))
    }

    /**
     * Waits 100 ms on mainHandler before trying the frame loop; onResume and the permission grant
     * call this right after setupCamera.
     */
    private fun scheduleRetryCheck() {
        mainHandler.postDelayed(
            object : Runnable {
                override fun run() {
                    retryFrameLoop()
                }
            },
            100
        )
    }

    /**
     * Runs on the main executor once the provider is ready. It builds preview, analysis and
     * capture use cases with the rotation captured in initCamera, rebinds them all to this
     * fragment's lifecycle, then updates the flash button, shows the overlay and enables the
     * capture button. Any Throwable inside the try goes to handleCameraError.
     */
    private fun bindCameraUseCases(
        cameraProviderFuture: ListenableFuture<ProcessCameraProvider>,
        aspectRatioType: Int,
        pvRotation: Int,
        targetResolution: Size,
        cameraSelector: CameraSelector,
    ) {
        val cameraProvider: ProcessCameraProvider = cameraProviderFuture.get()

        // initialize preview use case
        try {
            preview = CameraUseCases.createPreview(aspectRatioType, pvRotation).also {
                it.setSurfaceProvider(viewFinder?.surfaceProvider)
            }

            // The executor is created in showViewFinder; this check stops binding when it is
            // missing.
            if (sessionViewModel.executor == null) {
                handleCameraError(Throwable("cameraExecutorNull"))
                return
            }


            // Returns without binding when the fragment was detached or lost its context while the
            // provider future was pending.
            if (!this.isAdded || this.context == null) {
                return
            }

            documentManager?.attachPreview(
                context,
                overlayLayout,
                viewFinder
            )

            // Analysis frames go to the capture feature's camera session on the session executor;
            // documentManager and its cameraSession must both be non-null, or the !! throws and
            // handleCameraError runs.
            imageAnalysis = CameraUseCases.createImageAnalysis(targetResolution, pvRotation)
                .apply {
                    setAnalyzer(
                        sessionViewModel.executor!!,
                        documentManager!!.cameraSession!!
                    )
                }

            imageCapture = CameraUseCases.createImageCapture(aspectRatioType, pvRotation)

            // Must unbind the use-cases before rebinding them.
            cameraProvider.unbindAll()

            // Bound to the fragment's lifecycle, so CameraX starts and stops the camera with the
            // fragment itself.
            camera =
                cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageAnalysis, imageCapture)
            cameraControl = camera?.cameraControl

            // Flash availability can be read only now that camera is bound.
            updateFlashButton()

            showDocumentUi()

            takePhotoFabV2.setEnabled(true)

            takePhotoFabIconV2.alpha = 1.0f
        } catch (exc: Throwable) {
            handleCameraError(exc)
        }
    }

    /**
     * Logs the error, then with NFC supported posts setCameraSessionEnabled(true) after 300 ms on
     * a new main-looper handler; otherwise it finishes the flow through the main activity's
     * navigator, and the safe cast makes this do nothing for any other activity type.
     */
    private fun handleCameraError(throwable: Throwable) {
        loggingHandler?.logEvent(
            GallazaLoggingTypeEnum.CAMERALOG.tag,
            "camerax_doc_error", throwable
        )

        if (mainViewModel.isNfcSupported()) {
            val mainHandler = Handler(Looper.getMainLooper())
            val retryRunnable = Runnable {
                mainViewModel.setCameraSessionEnabled(true)
            }
            mainHandler.postDelayed(retryRunnable, 300)
        } else {
            (activity as? GallazaMainActivity)?.navigator?.finishFlow()
        }
    }

    /**
     * Computes the crop rectangle for a width by height area with the given margins plus
     * DensityUtils.marginFor(previewRatioType), stores it in the cropping view model and returns
     * the view model's stored value rather than the local one.
     */
    private fun computeCropRect(
        width: Int, height: Int,
        horizontalMarginPx: Int, verticalMarginPx: Int,
    ): CropRect {
        val rect = cropCalculator.calculate(
            width, height, horizontalMarginPx, verticalMarginPx,
            DensityUtils.marginFor(previewRatioType)
        )
        val croppingViewModel = croppingViewModel
        croppingViewModel.setRectangleCoordinates(rect)
        return croppingViewModel.getRectangleCoordinates()
    }


    private fun applyCropMargins(finalHWidthPercentage: Double, finalVHeightPercentage: Double) {
        // imageView must sit directly in a ConstraintLayout with ConstraintLayout layout params,
        // or these casts throw.
        val params = imageView.layoutParams as ConstraintLayout.LayoutParams

        val parent = imageView.parent as ConstraintLayout
        val parentWidth = parent.width
        val parentHeight = parent.height
        // Fractions become pixels of the parent, with toInt truncating: 0.1 and 0.2 on a 1080 by
        // 1920 parent give 108 px left and right and 384 px top and bottom.
        val horizontalMargin = (parent.width * finalHWidthPercentage).toInt()
        val verticalMargin = (parent.height * finalVHeightPercentage).toInt()
        params.setMargins(
            horizontalMargin,
            verticalMargin,
            horizontalMargin,
            verticalMargin
        )
        imageView.layoutParams = params
        // Also update the inner crop rect bounds to match the margins

        val view = getCameraChildView() ?: return
        // The same parent size and margins go to computeCropRect, so the drawn rectangle matches
        // the margins just applied to imageView.
        if (view is CustomViewHolder) {
            val rect = computeCropRect(
                parentWidth,
                parentHeight,
                horizontalMargin,
                verticalMargin
            )
            view.setValuesForRectangle(
                rect.left,
                rect.top,
                rect.right,
                rect.bottom
            )
            // invalidate makes the holder redraw with the new rectangle.
            view.invalidate()
        }
    }

    /**
     * After this viewFinder is null, so showViewFinder reports viewFinderNull until setViewFinder
     * is called again; the session executor is shut down and showViewFinder creates a new one.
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

    /**
     * Requests permission first when it is missing, pausing the activity, then takes the capture
     * feature from the cropping view model, builds the overlay controller and starts the result
     * and step observers; takePhotoFabIconV2, takePhotoFabV2 and imageView must already be
     * assigned, or reading these lateinit properties throws.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (!permissionsGranted) {
            (activity as DIProvidingBaseActivity).setPausedState(true)
            permissionsDelegate.requestPermission(permissionLauncher)
        }
        val feature = croppingViewModel.getSmartIDCaptureFeature()
        documentManager = feature
        if (feature != null) {
            feature.init(this.getContext(), loggingHandler)
        }

        // getCameraChildView is read once here, so the controller keeps whatever child
        // previewContainer has at this moment, or null.
        cameraUiController = CameraOverlayController(
            requireContext(), takePhotoFabIconV2, takePhotoFabV2,
            instructionText, getCameraChildView(),
            imageView, backImageView, mainViewModel, croppingViewModel
        )
        observeDetectionResults()
        observeCombinedStep()
    }

    /**
     * On each resume with permission, the camera is built again and a frame-loop retry is
     * scheduled; without permission the same two calls come later from onPermissionResult.
     */
    override fun onResume() {
        super.onResume()
        loggingHandler?.logEvent(GallazaLoggingTypeEnum.CAMERASESSION.tag, "onResume - " + currentStep.getName())
        Logger.debug("onResumeElroTorSession")
        if (permissionsGranted) {
            setupCamera()
        }
        if (permissionsGranted) {
            scheduleRetryCheck()
        }
    }

    /**
     * Stores the ratio, then after overlayView's layout computes a centred frame of that ratio and
     * turns its left and top offsets into fractions of the overlay size for applyCropMargins; -1.0
     * keeps the stored ratio but skips the layout. overlayView must be set, or the !! throws.
     */
    protected fun setAspectRatio(pAspectRatio: Float) {
        aspectRatio = pAspectRatio.toDouble()
        val view = overlayView!!
        afterLayout(view) {
            if (aspectRatio != -1.0) {
                val parentWidth = overlayView!!.width
                val parentHeight = overlayView!!.height
                val frame = FrameCalculator.computeCenteredRect(
                    parentWidth,
                    parentHeight,
                    aspectRatio
                )
                val horizontalMargin = (frame.left / parentWidth).toDouble()
                val verticalMargin = (frame.top / parentHeight).toDouble()
                applyCropMargins(horizontalMargin, verticalMargin)
            }
        }
    }

    /*
     * Turns the flash off and releases the capture session
     * */
    override fun onPause() {
        super.onPause()
        // Matches the check in deliverCapturedPhoto, so the torch is switched off only while the
        // flash button is visible.
        if (flashButton?.visibility == View.VISIBLE) {
            setFlashEnabled(false)
        }
        // Called on every pause; onResume calls setupCamera again when permission is granted.
        documentManager?.release()
    }

    override fun onDestroy() {
        super.onDestroy()
        (cameraExecutor as? ExecutorService)?.shutdown()
    }

    /**
     * Icon, flashEnabled and torch change together; with no bound camera cameraControl is null, so
     * only the icon and the field change.
     */
    protected fun setFlashEnabled(setFlashEnabled: Boolean) {
        if (setFlashEnabled) {
            flashButton?.setImageResource(R.drawable.ic_flash_on)
            flashEnabled = true
            cameraControl?.enableTorch(true)
            loggingHandler?.logEvent(GallazaLoggingTypeEnum.CAMERALOG.tag, "camera flash enabled")
        } else {
            flashButton?.setImageResource(R.drawable.ic_flash_off)
            flashEnabled = false
            cameraControl?.enableTorch(false)
            loggingHandler?.logEvent(GallazaLoggingTypeEnum.CAMERALOG.tag, "camera flash disabled")
        }
    }

    /**
     * In this class the fragment is passed as the callback only by startFrameLoop on NFC-optional
     * steps; each bitmap goes to angle detection and the result to the overlay controller with the
     * current activity.
     */
    override fun onBitmap(bitmap: Bitmap?) {
        mainViewModel.documentAngleDetectionUseCase.detectAngle(bitmap) { result: DocumentAngleResult ->
            cameraUiController?.handleAngleDetection(result, activity)
        }
    }

    /**
     * Observe progress visibility and loading overlay state
     */
    protected open fun observeViewModel() {
        // Both observers are tied to viewLifecycleOwner and stop with the view; each call creates
        // new observer instances, so calling this twice for one view delivers every change twice.
        val progressEnabledObserver = Observer { event: Boolean? -> this.onProgressChanged(event) }
        mainViewModel.progressVisibility.observe(
            this.viewLifecycleOwner,
            progressEnabledObserver
        )

        val loadingObserver = Observer { event: Boolean? -> this.onLoadingChanged(event) }
        mainViewModel.loadingOverlayLiveData.observe(
            viewLifecycleOwner,
            loadingObserver
        )
    }

    /**
     * When progress becomes visible, both handlers are cleared, stopping any running loop and a
     * pending 2000 ms stop, and the loop restarts unless the step is NFC-optional; a null
     * user-details service also skips the restart, and null or false input does nothing.
     */
    private fun onProgressChanged(progressVisible: Boolean?) {
        if (progressVisible != null && progressVisible) {
            delayHandler.removeCallbacksAndMessages(null)
            frameLoopHandler.removeCallbacksAndMessages(null)

            if (mainViewModel.identificationUserDetailsService?.isNfcOptionalStep(currentStep.getName()) == false) {
                startFrameLoop()
            }
        }
    }

    /**
     * When loading starts, the stored photo for the current step is cleared, both handlers are
     * stopped and the overlay is reshown without building the camera again; ordinary steps then
     * restart the loop and NFC-optional steps reset the capture UI, while a null user-details
     * service leads to neither.
     */
    private fun onLoadingChanged(isLoading: Boolean?) {
        if (isLoading != null && isLoading) {
            mainViewModel.cameraPhotoStore?.clear(currentStep.getName())
            delayHandler.removeCallbacksAndMessages(null)
            frameLoopHandler.removeCallbacksAndMessages(null)
            setupCamera(false)
            if (mainViewModel.identificationUserDetailsService?.isNfcOptionalStep(currentStep.getName()) == false) {
                startFrameLoop()
            }
            if (mainViewModel.identificationUserDetailsService?.isNfcOptionalStep(currentStep.getName()) == true) {
                cameraUiController?.resetCaptureUi()
            }
        }
    }

    /**
     * Empty results and progress results with no detected template show the manual capture UI; a
     * progress result with at least one template becomes a CustomAreaType capture sent to
     * handleCaptureRequest, and any other result type is ignored.
     */
    private fun observeDetectionResults() {
        croppingViewModel.resetCaptureResult()
        croppingViewModel.getCaptureResultLiveData()
            .observe(
                viewLifecycleOwner,
                EventObserver { frameResult: FrameResults? ->
                    frameResult ?: return@EventObserver
                    if (frameResult == FrameResults.Empty) {
                        showCaptureUi()
                    } else if (frameResult is FrameResults.ProgressResult) {
                        if (frameResult.result.GetTemplateDetectionResultsCount() > 0) {
                            // ResultRectMapper turns the detection result into the RectF carried
                            // by CustomAreaType along with the full-frame flag.
                            val rectRatio: RectF = ResultRectMapper.toRect(frameResult.result)
                            val photo = BitmapPhoto(frameResult.frame.bitmap, frameResult.frame.rotation)
                            val cameraLibrary: CameraLibraryEnum =
                                CameraLibraryEnum.CustomAreaType(rectRatio, frameResult.isFullFrame)

                            handleCaptureRequest(photo, cameraLibrary)
                        } else {
                            showCaptureUi()
                        }
                    }
                })
    }

    /**
     * Callable from any thread: delivery is moved to the UI thread, and frameLoopHandler is
     * cleared 2000 ms later, so the frame loop keeps requesting frames for about two seconds after
     * a capture.
     */
    protected fun handleCaptureRequest(bitmapPhoto: BitmapPhoto, cameraLibraryEnum: CameraLibraryEnum) {
        activity?.runOnUiThread { deliverCapturedPhoto(bitmapPhoto, cameraLibraryEnum) }
        delayHandler.postDelayed(
            {
                frameLoopHandler.removeCallbacksAndMessages(null)
            },
            2000
        )
    }

    private fun onPermissionResult(isGranted: Boolean) {
        // Only the Granted state reaches the callback, which unpauses the activity, builds the
        // camera and schedules the retry check.
        val state: ScreenState = permissionsDelegate.resolveState(isGranted)
        handlePermissionResult(state, object : PermissionCallback {
            override fun onGranted() {
                (activity as DIProvidingBaseActivity).setPausedState(false)
                setupCamera()
                scheduleRetryCheck()
            }
        })
    }

    private fun handlePermissionResult(state: ScreenState, callback: PermissionCallback) {
        // RequestAgain launches the request again; the denied, permanently denied and rationale
        // states all show the denied screen, and any other state does nothing.
        when (state) {
            ScreenState.Granted -> {
                permissionsDelegate.onPermissionGranted()
                callback.onGranted()
            }
            ScreenState.RequestAgain -> permissionsDelegate.requestPermission(permissionLauncher)
            ScreenState.Denied -> showPermissionDenied()
            ScreenState.DeniedPermanently -> showPermissionDenied()
            ScreenState.ShowRationale -> showPermissionDenied()
            else -> {}
        }
    }

    /**
     * A fun interface, so a Kotlin lambda can be assigned to stateListener directly.
     */
    fun interface StateListener {
        fun onStateChanged(allowed: Boolean)
    }

}
