/*
 * Checks camera frames with ML Kit face detection and reports, through a callback, whether a
 * single face sits inside the on-screen oval, is too far, too close or outside it, has closed
 * eyes, or whether no face or several faces were found. analyze blocks its thread on a latch until
 * the detector's success or failure listener has run, and only then closes the frame. Once a face
 * is accepted, ovalLocked is cleared for 1.5 seconds, and during that time frames are answered
 * with FaceInsideOval without detection. stop halts processing and cancels the pending re-lock,
 * start resumes it, and setFlowData supplies the session that the eye check reads.
 */
package face.detection

import android.annotation.SuppressLint
import android.graphics.Matrix
import android.graphics.RectF
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import androidx.camera.core.ImageProxy
import app.camera.view.Size2
import app.session4.SessionState
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.Face
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetectorOptions
import com.gallaza.gallazaSdk.api.initialization.GallazaSettingsV2
import com.gallaza.gallazaSdk.api.logging.GallazaLoggingTypeEnum
import com.gallaza.gallazaSdk.camerasession.facecamerasession.domain.utils.ConstsFaceDetection
import com.gallaza.gallazaSdk.camerasession.facecamerasession.ui.uiviewmodels.FaceDetectionResultModel
import com.gallaza.gallazaSdk.logging.domain.GallazaInternalLoggingHandlerUseCase
import face.authentication.FaceAuthenticationData
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean

class FaceDetectionAnalyzer(
    private val gallazaInternalLoggingHandlerUseCase: GallazaInternalLoggingHandlerUseCase,
    private val gallazaSettingsV2: GallazaSettingsV2,
    private val faceAuthenticationInfoStore: FaceAuthenticationData
) {
    /**
     * Read only when face authentication is not initialized, to get the partner's eye-check flag;
     * stays null until setFlowData is called.
     */
    private var currentSession: SessionState? = null
    /**
     * False after stop; frames are then closed without any result.
     */
    private val running = AtomicBoolean(true)
    /**
     * True means frames go through detection; false means a face was just accepted and frames
     * short-circuit to FaceInsideOval.
     */
    private val ovalLocked = AtomicBoolean(true)
    /**
     * Runs the delayed re-lock on the main thread; stop clears its queue.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    private var options = FaceDetectorOptions.Builder()
        .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_FAST)
        .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_ALL)
        .setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_ALL)
        .build()

    /**
     * The client is built once, from the options as they are at construction.
     */
    private val faceDetector = FaceDetection.getClient(options)

    @SuppressLint("UnsafeOptInUsageError")
    fun analyze(
        imageProxy: ImageProxy?,
        cameraViewSize: Size2,
        mImageOvalView: ImageView?,
        faceDetectorResult: (FaceDetectionResultModel) -> Unit
    ) {
        // Every early return closes the proxy, because CameraX delivers no further frames to
        // analysis until the current one is closed.
        if (mImageOvalView == null || imageProxy == null) {
            imageProxy?.close()
            return
        }
        if (!running.get()) {
            imageProxy.close()
            return
        }
        if (!ovalLocked.get()) {
            imageProxy.close()
            faceDetectorResult(FaceDetectionResultModel.FaceInsideOval)
            return
        }

        if (!shouldDetectEyes()) {
            options = FaceDetectorOptions.Builder()
                .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_FAST)
                .build()
        }

        val rotation = imageProxy.imageInfo.rotationDegrees
        val image = imageProxy.image!!
        val inputImage = InputImage.fromMediaImage(image, rotation)

        // Rotating the frame bounds about the origin swaps width and height for 90 or 270 degrees,
        // e.g. a 640x480 frame at rotation 90 maps to a 480-wide, 640-tall box.
        val rect = RectF(0f, 0f, inputImage.width.toFloat(), inputImage.height.toFloat())
        val matrix = Matrix()
        matrix.setRotate((360 - rotation).toFloat())
        matrix.mapRect(rect)

        // These map frame pixels to view pixels, e.g. a 1080x1440 view over that 480x640 box gives
        // 2.25 on both axes.
        val scaleY = cameraViewSize.height / (rect.bottom - rect.top)
        val scaleX = cameraViewSize.width / (rect.right - rect.left)

        // Released by either listener; the frame is closed only after detection finished.
        val lock = CountDownLatch(1)
        val task = faceDetector.process(inputImage)

        // Null or empty reports FaceNotDetected, more than one face reports TooManyFaces, and
        // exactly one face is passed on for position checks; each branch releases the latch after
        // its callback.
        val onSuccess: (List<Face>?) -> Unit = { faces ->
            when {
                faces.isNullOrEmpty() -> {
                    faceDetectorResult(FaceDetectionResultModel.FaceNotDetected)
                    lock.countDown()
                }

                faces.size > 1 -> {
                    faceDetectorResult(FaceDetectionResultModel.TooManyFaces)
                    lock.countDown()
                }

                else -> {
                    faces.firstOrNull()?.let { face ->
                        evaluateFacePosition(
                            face,
                            mImageOvalView,
                            scaleY,
                            scaleX,
                            faceDetectorResult
                        )
                    }
                    lock.countDown()
                }
            }
        }

        task.addOnSuccessListener { onSuccess(it) }

        // Logs the error, releases the latch and then reports FaceDetectionFailure.
        task.addOnFailureListener { e ->
            gallazaInternalLoggingHandlerUseCase.logEvent(
                GallazaLoggingTypeEnum.FACEDETECTION.tag,
                e.toString()
            )
            lock.countDown()
            faceDetectorResult(FaceDetectionResultModel.FaceDetectionFailure)
        }

        // Waits for a listener so that the frame is not closed while the detector may still read
        // its image.
        lock.await()
        imageProxy.close()
    }

    private fun evaluateFacePosition(
        face: Face,
        mImageOvalView: ImageView,
        scaleY: Float,
        scaleX: Float,
        faceDetectorResult: (FaceDetectionResultModel) -> Unit
    ) {
        // Dividing by the scales turns the oval view's bounds into frame coordinates, so they can
        // be compared with the face box.
        val xFrom = mImageOvalView.left.toFloat() / scaleX
        val xTo = mImageOvalView.right.toFloat() / scaleX
        val yFrom = mImageOvalView.top.toFloat() / scaleY
        val yTo = mImageOvalView.bottom.toFloat() / scaleY

        val xb = face.boundingBox.left.toFloat()
        val xBig = face.boundingBox.right.toFloat()
        val yb = face.boundingBox.bottom.toFloat()
        val yBig = face.boundingBox.top.toFloat()

        // The face box must lie strictly within the oval's rectangle on all four sides; yb holds
        // the box bottom and yBig the top.
        val insideOval = xFrom < xb && xTo > xBig && yFrom < yBig && yTo > yb

        if (insideOval) {
            // This is oval width over face width, so a larger value means a smaller face, e.g. a
            // 400-wide oval and a 100-wide face give 4.0.
            val faceSize = (xTo - xFrom) / (xBig - xb)

            if (faceSize > ConstsFaceDetection.faceDetectionSmallFaceThreshold) {
                faceDetectorResult(FaceDetectionResultModel.FaceTooFarAway)
                return
            }

            // Both eyes are checked; EyesClosed is reported at most once per frame.
            if (shouldDetectEyes()) {
                val leftClosed = checkEyesClosed(
                    face.leftEyeOpenProbability,
                    faceDetectorResult
                )
                // The right eye is checked only when the left one is open.
                val rightClosed = !leftClosed && checkEyesClosed(
                    face.rightEyeOpenProbability,
                    faceDetectorResult
                )
                if (leftClosed || rightClosed) return
            }
            // Report the face as inside the oval for a short while without running detection.
            ovalLocked.set(false)
            mainHandler.postDelayed({ ovalLocked.set(true) }, 1500)
            faceDetectorResult(FaceDetectionResultModel.FaceInsideOval)
        } else {
            // A face at least as wide as the oval gives a ratio of 1 or less, e.g. 400 / 500 =
            // 0.8, which is compared against the big-face threshold.
            val faceSize = (xTo - xFrom) / (xBig - xb)
            if (faceSize < ConstsFaceDetection.faceDetectionBigFaceThreshold) {
                faceDetectorResult(FaceDetectionResultModel.FaceTooClose)
            } else {
                faceDetectorResult(FaceDetectionResultModel.FaceOutsideOval)
            }
        }
    }

    /**
     * With face authentication on, eyes are checked only after matching has passed; otherwise the
     * session's partner flag decides, and it is false when there is no session.
     */
    private fun shouldDetectEyes(): Boolean {
        return if (gallazaSettingsV2.faceAuthenticationInitialization.isFaceAuthentication()) {
            faceAuthenticationInfoStore.matchingPassed
        } else {
            currentSession?.partnerInfo?.shouldDetectEyes ?: false
        }
    }

    private fun checkEyesClosed(
        eyeProbability: Float?,
        faceDetectorResult: (FaceDetectionResultModel) -> Unit
    ): Boolean {
        // A null probability counts as open; an eye counts as closed only below 0.3.
        if (eyeProbability != null && eyeProbability < 0.3) {
            faceDetectorResult(FaceDetectionResultModel.EyesClosed)
            return true
        }
        return false
    }

    /**
     * Removing callbacks also drops a pending re-lock, so ovalLocked can stay false until start.
     */
    fun stop() {
        running.set(false)
        mainHandler.removeCallbacksAndMessages(null)
    }

    fun start() {
        running.set(true)
        // Clears any unlock left over from stop, so detection runs on the next frame.
        ovalLocked.set(true)
    }

    fun setFlowData(session: SessionState?) {
        currentSession = session
    }
}
