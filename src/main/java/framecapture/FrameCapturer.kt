package framecapture

import android.content.Context
import android.graphics.Bitmap
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import com.gallaza.gallazaSdk.api.logging.GallazaLoggingTypeEnum
import com.gallaza.gallazaSdk.camerasession.documentscamerasession.ui.utils.BackgroundCameraLibraryEnum
import com.gallaza.gallazaSdk.logging.domain.GallazaInternalLoggingHandlerUseCase
import app.photo.PhotoBitmapUtils
import net.talriria.android.idlive.face.camera.process.FrameProcessor
import java.util.concurrent.atomic.AtomicReference

/**
 * Takes the face camera's frames, from CameraX's analysis or from the liveness camera controller:
 * serves the pending capture requests from a frame, then hands it to the listener (the face check),
 * which closes it.
 *
 * context, isNfcRequired and fromCameraController are the callers' settings for the session; serving frames
 * does not depend on them.
 */
class FrameCapturer(
    context: Context,
    private val listener: AnalysisListener,
    isNfcRequired: Boolean,
    fromCameraController: Boolean,
    private val loggingHandler: GallazaInternalLoggingHandlerUseCase?,
) : ImageAnalysis.Analyzer, FrameProcessor {

    private val pendingCapture = AtomicReference<CaptureCallback?>(null)
    private val pendingBytes = AtomicReference<((ByteArray, Int) -> Unit)?>(null)

    fun interface AnalysisListener {
        fun analyze(image: ImageProxy?)
    }

    interface CaptureCallback {
        fun onCameraError(exception: Exception?)

        fun onFrameCaptured(bitmap: Bitmap, rotationDegrees: Int)
    }

    /** The next frame goes to callback as a bitmap with the degrees that turn it upright. */
    fun captureFrame(callback: CaptureCallback) {
        pendingCapture.set(callback)
    }

    /** The next frame goes to callback as JPEG bytes, turned upright, with its rotation. */
    fun captureFrameBytes(callback: (ByteArray, Int) -> Unit) {
        pendingBytes.set(callback)
    }

    override fun analyze(image: ImageProxy) {
        val rotation = image.imageInfo.rotationDegrees
        pendingCapture.getAndSet(null)?.let { callback ->
            try {
                callback.onFrameCaptured(image.toBitmap(), rotation)
            } catch (e: Exception) {
                loggingHandler?.logEvent(GallazaLoggingTypeEnum.CAMERALOG.tag, "frame capture failed", e)
                callback.onCameraError(e)
            }
        }
        pendingBytes.getAndSet(null)?.let { callback ->
            try {
                val data = PhotoBitmapUtils.encodeScaledJpeg(
                    image.toBitmap(), 20, 480f, 640f, rotation.toFloat(), BackgroundCameraLibraryEnum.CAMERAX
                )
                callback(data, rotation)
            } catch (e: Exception) {
                loggingHandler?.logEvent(GallazaLoggingTypeEnum.CAMERALOG.tag, "frame bytes failed", e)
            }
        }
        listener.analyze(image)
    }

    override fun process(image: ImageProxy) {
        analyze(image)
    }

    companion object {
        /**
         * Scales the bitmap down, keeping its proportions, to fit a box of the two sizes in either
         * orientation; a bitmap already within it is returned as is.
         */
        @JvmStatic
        fun scaleBitmap(bitmap: Bitmap, maxLongSide: Int, maxShortSide: Int): Bitmap {
            val longSide = maxOf(bitmap.width, bitmap.height)
            val shortSide = minOf(bitmap.width, bitmap.height)
            val scale = minOf(maxLongSide.toFloat() / longSide, maxShortSide.toFloat() / shortSide)
            if (scale >= 1f) return bitmap
            return Bitmap.createScaledBitmap(
                bitmap,
                (bitmap.width * scale).toInt().coerceAtLeast(1),
                (bitmap.height * scale).toInt().coerceAtLeast(1),
                true
            )
        }
    }
}
