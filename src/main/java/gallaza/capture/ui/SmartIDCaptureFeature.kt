package gallaza.capture.ui

import android.content.Context
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.view.PreviewView
import androidx.lifecycle.MutableLiveData
import app.camera.view.Size2
import app.cropping.CroppingArea
import app.lifecycle.ConsumableEvent
import camera.CameraSession
import capture.CaptureListener
import capture.FrameCallback
import com.gallaza.gallazaSdk.api.logging.GallazaLoggingTypeEnum
import com.gallaza.gallazaSdk.countriesselection.ui.model.CountryEnum
import com.gallaza.gallazaSdk.idenfycore.models.documentTypeData.DocumentTypeEnum
import com.gallaza.gallazaSdk.logging.domain.GallazaInternalLoggingHandlerUseCase
import frames.FrameResults
import overlay.SessionListener

/**
 * The smart-engine document capture of the document camera: loads the engine, runs a recognition
 * session on the analysed frames, and hands out snapshot and capture frames of its camera session.
 */
class SmartIDCaptureFeature {
    val cameraSession = CameraSession()

    /** True once the engine has loaded, which allows automatic capture. */
    var enabled = false
        private set

    /** One event per processed frame; Empty when the session stopped or could not run. */
    val captureResultMutableLiveData = MutableLiveData<ConsumableEvent<FrameResults?>>()

    private var sessionKey = ""
    private var loggingHandler: GallazaInternalLoggingHandlerUseCase? = null

    private val sessionListener = object : SessionListener {
        override fun onError(message: String?) {
            loggingHandler?.logEvent(GallazaLoggingTypeEnum.CAMERALOG.tag, "smart engine error: $message")
            captureResultMutableLiveData.postValue(ConsumableEvent(FrameResults.Empty))
        }

        override fun onEngineLoaded(loaded: Boolean) {
            enabled = loaded
        }

        override fun onSessionStarted() {
            loggingHandler?.logEvent(GallazaLoggingTypeEnum.CAMERALOG.tag, "smart engine session started")
        }

        override fun onSessionStopped() {
            captureResultMutableLiveData.postValue(ConsumableEvent(FrameResults.Empty))
        }

        override fun onFrameResult(result: FrameResults.ProgressResult) {
            captureResultMutableLiveData.value = ConsumableEvent(result)
        }
    }

    /** Loads the engine from the model file at path; key signs the recognition sessions. */
    fun startCapture(activity: AppCompatActivity, path: String, key: String) {
        sessionKey = key
        cameraSession.start(activity, sessionListener, path)
    }

    fun init(context: Context?, loggingHandler: GallazaInternalLoggingHandlerUseCase?) {
        this.loggingHandler = loggingHandler
        if (context != null && loggingHandler != null) {
            cameraSession.initLogging(context.applicationContext, loggingHandler)
        }
    }

    /** Starts recognising documents of the given country and type on the preview's frames. */
    fun showDocumentOverlay(context: Context?, country: String?, type: DocumentTypeEnum?) {
        context ?: return
        val iso3 = country?.let { CountryEnum.findIso3(it) }?.lowercase() ?: "*"
        val documentType = type?.name?.lowercase() ?: "*"
        cameraSession.startSession("$iso3.$documentType.*", "default", sessionKey)
    }

    fun configure(previewSize: Size2, aspectRatio: Double, croppingArea: CroppingArea) {
        cameraSession.setCropParams(previewSize, aspectRatio, croppingArea)
    }

    fun attachPreview(context: Context?, overlayLayout: RelativeLayout?, previewView: PreviewView?) {
        if (context == null || overlayLayout == null) return
        cameraSession.attachPreview(overlayLayout, previewView)
    }

    /** The next analysed frame goes to frameCallback as JPEG bytes, and rotated to bitmapCallback. */
    fun requestCapture(frameCallback: (ByteArray, Int) -> Unit, bitmapCallback: CameraSession.BitmapCallback?) {
        cameraSession.setCallbacks(FrameCallback { data, rotation -> frameCallback(data, rotation) }, bitmapCallback)
    }

    /** The next analysed frame goes to the listener as a bitmap. */
    fun setCaptureListener(listener: CaptureListener) {
        cameraSession.requestCapture(listener)
    }

    fun release() {
        cameraSession.stopSession(true)
        cameraSession.release()
    }
}
