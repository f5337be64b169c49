/*
 * Runs a camera and cropping screen. initCamera creates an IadCameraController, and each bundle it
 * reports is Base64-encoded into bundleData and bundleFlow. startCropping turns a captured
 * BitmapPhoto into a cropped bitmap on a background dispatcher and publishes it through
 * resultLiveData. The InstaCropperView callback and postUriResult publish results there too. Crop
 * geometry reaches the shared CroppingAreaHolder through the setRect methods or
 * adjustLayoutForWithoutRectangle, and rectangleCoordinates is set separately. Both are read only
 * when a request or callback is built, so they must be set before that. Button state arrives from
 * the ScreenStateSource relay and from the enable, disable and third-state setters, and onCleared
 * disposes the relay subscription.
 */
package cropping

import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.util.Base64
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.view.PreviewView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.cropping.ButtonState
import croparea.CropRect
import app.cropping.CroppingArea
import app.cropping.CroppingRequest
import app.gallaza.flow.GallazaMainViewModel
import app.ids.ResourceIdSingle
import app.result.ResultState
import app.camera.view.Size2
import app.lifecycle.ConsumableEvent
import app.state.ScreenStateSource
import app.upload.CroppedBitmapFactory
import app.upload.CroppingAreaHolder
import cameralibrary.CameraLibraryEnum
import camerasession.result.CameraSessionResult
import com.gallaza.gallazaSdk.api.logging.GallazaLoggingTypeEnum
import com.gallaza.gallazaSdk.camerasession.commoncamerasession.domain.model.event.GallazaCameraViewTypeEnum
import com.gallaza.gallazaSdk.camerasession.commoncamerasession.presentation.model.PhotoToCroppingType
import com.gallaza.gallazaSdk.camerasession.documentscamerasession.smartidautocapture.utils.GarreTecKeys
import com.gallaza.gallazaSdk.uicomponents.uploadviewcropping.InstaCropperView
import documents.DocumentStep
import frames.FrameResults
import gallaza.capture.ui.SmartIDCaptureFeature
import io.reactivex.rxjava3.disposables.CompositeDisposable
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import net.talriria.android.idlive.face.camera.controller.OnCameraErrorListener
import net.talriria.android.idlive.face.iad.camera.controller.IadCameraController
import net.talriria.android.idlive.face.iad.camera.process.BundleProcessor
import app.photo.BitmapPhoto
import upload.DefaultDispatcherSource
import upload.DispatcherProvider
import framecapture.FrameCapturer

/**
 * Holds the crop-area store, the main session view model, the screen-state relay and the cropping
 * factory, and the view model reads from or writes to each of them. smartIDCaptureFeature defaults
 * to a fresh instance when none is passed.
 */
class CameraCroppingViewModel constructor(
    private val kotlinCoroutinesDispatchers: DefaultDispatcherSource,
    private val croppingPhotosCroppingAreaStore: CroppingAreaHolder,
    private val gallazaMainViewModel: GallazaMainViewModel,
    private val cameraDataStateStore: ScreenStateSource,
    private val rxJavaUtils: DispatcherProvider,
    private val croppingPhotosUseCase: CroppedBitmapFactory,
    private val smartIDCaptureFeature: SmartIDCaptureFeature = SmartIDCaptureFeature(),
) : ViewModel() {


    /**
     * Stays null until initCamera runs, so getCameraController returns null before then.
     */
    private var cameraController: IadCameraController? = null
    /**
     * Latest bundle from the camera as Base64 text; setBundleData can also overwrite it from
     * outside.
     */
    private var bundleData: String? = null

    private val disposables = CompositeDisposable()

    /**
     * Kotlin runs init blocks and property initializers in declaration order, so this runs before
     * resultLiveData, buttonsStateLiveData and the flows below are assigned.
     */
    init {
        observeCameraData()
    }

    /**
     * Latest cropping result, or [ResultState.Loading] while cropping runs.
     */
    private val resultLiveData = MutableLiveData<ResultState<CameraSessionResult>>()

    /**
     * Current state of the action buttons.
     */
    private val buttonsStateLiveData = MutableLiveData<ButtonState>()

    /**
     * A zero rectangle until setRectangleCoordinates is called; startCropping and
     * getBitmapCallback copy whatever value is current when they run.
     */
    private var rectangleCoordinates: CropRect = CropRect(0, 0, 0, 0)

    /**
     * Mirrors bundleData for collectors; as a StateFlow it emits only when the new string differs
     * from the current one.
     */
    private val bundleFlow = MutableStateFlow<String?>(null)
    private val resultFlow = MutableStateFlow<ResultState<CameraSessionResult>?>(null)

    /**
     * Subscribes on the IO dispatcher and observes on the main dispatcher, because LiveData.value
     * may only be assigned on the main thread.
     */
    private fun observeCameraData() {
        val cameraState = cameraDataStateStore.stateRelay
            .subscribeOn(rxJavaUtils.getIoDispatcher())
            .observeOn(rxJavaUtils.getMainDispatcher())
            .subscribe({ state -> buttonsStateLiveData.value = state }, {})
        disposables.add(cameraState)
    }

    /**
     * Used only by the InstaCropperView callback. It pairs the bitmap with a new empty
     * CroppingArea and no BitmapPhoto, and always marks it as uploaded.
     */
    private fun onPhotoCropped(stepName: String?, rectangle: CropRect, bitmap: Bitmap) {
        gallazaMainViewModel.internalLoggingHandlerUseCase.logEvent(
            GallazaLoggingTypeEnum.UPLOADSESSION.tag,
            "PhotoCropped"
        )
        val croppingArea = CroppingArea()
        val imageResult = CameraSessionResult.ImageResult(
            bitmap = bitmap,
            bitmapPhoto = null,
            currentDocumentStep = stepName,
            croppingArea = croppingArea,
            cropRect = rectangle,
            cameraLibraryEnum = CameraLibraryEnum.DefaultType,
            imageUploaded = true
        )
        resultLiveData.value = ResultState.Success(imageResult)
    }

    /**
     * Reads the API key again on every call and hands it to the capture feature together with the
     * given path.
     */
    fun startSmartIdCapture(activity: AppCompatActivity, path: String) {
        val apiKey = GarreTecKeys.apiKey()
        smartIDCaptureFeature.startCapture(activity, path, apiKey)
    }

    /**
     * A PDF pick skips cropping and is published straight away as a successful PdfResult.
     */
    fun postUriResult(uri: Uri) {
        resultLiveData.value = ResultState.Success(CameraSessionResult.PdfResult(uri))
    }

    /**
     * The controller is closed only on API 26 and above; on older versions only the disposables
     * are released.
     */
    override fun onCleared() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            cameraController?.close()
        }
        disposables.dispose()
        super.onCleared()
    }

    fun processPhoto(photo: ByteArray) {
        with(gallazaMainViewModel.sessionState!!) {
            // Photos are kept only when identification recording is on or the current step is an
            // NFC-optional step; otherwise this call does nothing.
            if (partnerInfo.recordIdentification ||
                gallazaMainViewModel.sessionState!!.isNfcOptionalStep(gallazaMainViewModel.currentStep() ?: "")
            ) {
                val document = gallazaMainViewModel.currentDocumentStore.getCurrentDocument()
                val currentStep = document?.currentStepPosition
                // A missing document or any position other than -1 saves the photo, so position 0
                // saves and -1 only logs an error event. The double-bang reads of cameraPhotoStore
                // and currentStepLiveData.value throw if either is null.
                if (currentStep == null || currentStep != -1) {
                    gallazaMainViewModel.cameraPhotoStore!!.savePhoto(
                        photo,
                        gallazaMainViewModel.currentStepLiveData.value!!.getName()
                    )
                } else {
                    gallazaMainViewModel.internalLoggingHandlerUseCase.logEvent(
                        GallazaLoggingTypeEnum.ERROREVENT.tag,
                        "currentStepInteger = - 1",
                        Throwable("currentStepInteger = - 1")
                    )
                }
            }
        }
    }


    /**
     * Builds a new controller on every call and wires in the frame processor, the error listener
     * and a bundle processor, all before the caller uses it.
     */
    fun initCamera(
        previewView: PreviewView,
        lifecycleOwner: LifecycleOwner,
        customFaceImageProcessor: FrameCapturer,
        onCameraErrorListener: OnCameraErrorListener
    ) {
        cameraController = IadCameraController(
            previewView,
            lifecycleOwner
        )
        cameraController!!.frameProcessor = customFaceImageProcessor
        cameraController?.onCameraErrorListener = onCameraErrorListener
        cameraController
            ?.bundleProcessor = (object : BundleProcessor {
                // Each bundle is encoded with Base64.DEFAULT, which inserts line breaks into long
                // output, then stored in bundleData and pushed to bundleFlow.
                override fun process(bundle: ByteArray) {
                    setBundleData(Base64.encodeToString(bundle, Base64.DEFAULT))
                    bundleFlow.value = bundleData
                }
            })

    }

    /**
     * Method used to start cropping bitmap
     * @param bitmapPhoto is the input bitmap of the photo
     */
    fun startCropping(
        bitmapPhoto: BitmapPhoto,
        cameraPreviewSize: Size2,
        photoToCroppingType: PhotoToCroppingType,
        imageUploaded: Boolean,
        rotation: Double = -0.0,
        stepName: String? = null,
        cameraLibraryEnum: CameraLibraryEnum,
    ) {
        // An explicit stepName wins. Without one, the current step's name is used, which may be
        // null.
        val currentDocumentStep = stepName ?: gallazaMainViewModel.currentStepLiveData.value?.getName()
        // The crop area and rectangle are taken from their stores at this moment. Zoom liveness
        // counts as false when there is no session state.
        val croppingRequest = CroppingRequest(
            gallazaSettings = gallazaMainViewModel.gallazaSettings,
            croppingArea = croppingPhotosCroppingAreaStore.croppingArea,
            rectangle = rectangleCoordinates,
            bitmapPhoto = bitmapPhoto,
            cameraPreviewSize = cameraPreviewSize,
            photoToCroppingType = photoToCroppingType,
            imageUploaded = imageUploaded,
            rotation = rotation,
            currentDocumentStep = currentDocumentStep,
            isZoomLivenessEnabled = gallazaMainViewModel.sessionState?.isZoomLivenessEnabled() ?: false,
            cameraLibraryEnum = cameraLibraryEnum
        )
        cropImage(croppingRequest)
    }

    /**
     * The rectangle and step name are captured now, so later changes do not affect a callback that
     * has already been handed out.
     */
    fun getBitmapCallback(): InstaCropperView.BitmapCallback {
        val rect = rectangleCoordinates
        val name = gallazaMainViewModel.currentStepLiveData.value?.getName()
        return InstaCropperView.BitmapCallback { bitmap ->
            onPhotoCropped(
                name,
                rect,
                bitmap
            )
        }
    }

    /**
     * clearResult sets Loading synchronously before the coroutine starts, so observers see Loading
     * even while the 300 ms delay is running.
     */
    private fun cropImage(croppingRequest: CroppingRequest) {
        clearResult()
        viewModelScope.launch {
            // The crop runs on the default dispatcher while the outer coroutine stays on
            // viewModelScope's main dispatcher. That keeps the LiveData assignment after await on
            // the main thread, and the work is cancelled if the ViewModel is cleared. The
            // request's rotation is passed as the ratio argument.
            val resultDeferred = async(kotlinCoroutinesDispatchers.getDefaultDispatcher()) {
                delay(300)
                croppingPhotosUseCase.cropBitmap(
                    croppingArea = croppingRequest.croppingArea,
                    bitmapPhoto = croppingRequest.bitmapPhoto,
                    cameraPreviewSize = croppingRequest.cameraPreviewSize,
                    photoToCroppingType = croppingRequest.photoToCroppingType,
                    ratio = croppingRequest.rotation,
                    cameraLibraryEnum = croppingRequest.cameraLibraryEnum
                )
            }

            val imageResult = CameraSessionResult.ImageResult(
                bitmap = resultDeferred.await(),
                bitmapPhoto = croppingRequest.bitmapPhoto,
                currentDocumentStep = croppingRequest.currentDocumentStep,
                croppingArea = croppingRequest.croppingArea,
                cropRect = croppingRequest.rectangle,
                cameraLibraryEnum = croppingRequest.cameraLibraryEnum,
                imageUploaded = croppingRequest.imageUploaded,
            )
            resultLiveData.value = ResultState.Success(imageResult)
        }

    }

    fun getResultLiveData(): LiveData<ResultState<CameraSessionResult>> {
        return resultLiveData
    }

    fun getBundleDataValue(): String? {
        return bundleData
    }

    fun getBundleFlow(): MutableStateFlow<String?> {
        return bundleFlow
    }

    fun getCameraController(): IadCameraController? {
        return cameraController
    }

    fun getRectangleCoordinates(): CropRect {
        return rectangleCoordinates
    }

    fun getSmartIDCaptureFeature(): SmartIDCaptureFeature {
        return smartIDCaptureFeature
    }

    fun getButtonsState(): LiveData<ButtonState> {
        return buttonsStateLiveData
    }

    /**
     * Enable maps to ScreenStateFirst and disable to ScreenStateSecond; setButtonsStateThird sets
     * the third state. The relay subscription can overwrite any of them later.
     */
    fun enableButtons() {
        buttonsStateLiveData.value = ButtonState.ScreenStateFirst()
    }

    fun disableButtons() {
        buttonsStateLiveData.value = ButtonState.ScreenStateSecond()
    }

    /**
     * The bottom edge is stored through setHeight, and setRectWidth below stores its value through
     * setRight.
     */
    fun setRectBottom(rectBottom: Float) {
        croppingPhotosCroppingAreaStore.setHeight(rectBottom)
    }

    fun setBundleData(bundleData_: String?) {
        this.bundleData = bundleData_
    }

    fun setRectangleCoordinates(rectangleCoordinates_: CropRect) {
        this.rectangleCoordinates = rectangleCoordinates_
    }

    fun setButtonsStateThird() {
        buttonsStateLiveData.value = ButtonState.ScreenStateThird()
    }

    fun setRectLeft(rectLeft: Float) {
        croppingPhotosCroppingAreaStore.setLeft(rectLeft)
    }

    fun setRectTop(rectTop: Float) {
        croppingPhotosCroppingAreaStore.setTop(rectTop)
    }

    fun clearResult() {
        this.resultLiveData.value = ResultState.Loading()
    }

    fun setRectWidth(rectWidth: Float) {
        croppingPhotosCroppingAreaStore.setRight(rectWidth)
    }

    /**
     * post defers the work until the view has been laid out, so measuredWidth and top hold real
     * values. Nothing happens when the top layout is null.
     */
    fun applyLayoutWhenReady(topActionButtonsLayout: View?, bottomActionButtonsV2: View) {
        topActionButtonsLayout?.post {
            adjustLayoutForWithoutRectangle(topActionButtonsLayout, bottomActionButtonsV2)
        }
    }

    /**
     * Applies only to the WithoutRectangle view type. For example, a 120 px offset dimension, a
     * 1080 px measured width and bottom buttons at top 1800 give left 0, top 100, width 1080 and
     * bottom 1820.
     */
    private fun adjustLayoutForWithoutRectangle(
        topActionButtonsLayout: View,
        bottomActionButtonsV2: View
    ) {
        if (gallazaMainViewModel.cameraViewType() == GallazaCameraViewTypeEnum.WithoutRectangle) {
            setRectLeft(0.0f)
            val topPadding =
                (topActionButtonsLayout.resources.getDimension(ResourceIdSingle.cropAreaTopOffset) - 20)
            setRectTop(topPadding)
            val measuredWidth = topActionButtonsLayout.measuredWidth
            setRectWidth(measuredWidth.toFloat())
            setRectBottom((bottomActionButtonsV2.top + 20).toFloat())
        }
    }


    /**
     * The terms are checked left to right and stop at the first false one. sessionState is
     * dereferenced first and throws if null, and identificationSession is reached only when the
     * first three terms hold. An upload count of 0 gives false.
     */
    fun isCaptureAllowed(currentStep: DocumentStep): Boolean =
        gallazaMainViewModel.sessionState!!.isSmartEngineStep(currentStep.getName())
                && smartIDCaptureFeature.enabled
                && currentStep is DocumentStep.SimpleStep
                && gallazaMainViewModel.identificationSession!!.getUploadCount() > 0


    /**
     * Sets an event carrying null rather than clearing the LiveData, so observers receive a null
     * result; this must run on the main thread.
     */
    fun resetCaptureResult() {
        smartIDCaptureFeature.captureResultMutableLiveData.value = ConsumableEvent(null)
    }

    fun getCaptureResultLiveData(): MutableLiveData<ConsumableEvent<FrameResults?>> {
        return smartIDCaptureFeature.captureResultMutableLiveData
    }

    fun getCroppingAreaStore(): CroppingAreaHolder {
        return croppingPhotosCroppingAreaStore
    }

    fun getResultFlowValue(): MutableStateFlow<ResultState<CameraSessionResult>?> {
        return resultFlow
    }


}
