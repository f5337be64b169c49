/*
 * Checks whether a document in camera frames is held in the pose that the current step of a
 * configured pose sequence asks for. detectAngle sends each bitmap to the skew-detection analyzer
 * asynchronously. On success, the four corner points go through dispatchByModel to a single
 * geometric check for the current pose, which reports Detected or NoDetection to the caller's
 * callback. Callers step through the sequence with advanceModel, which restarts the per-pose
 * timer, and startTimers can also arm a session timer. Both timers only set atomic flags on the
 * main looper, and the next detectAngle call reports and clears them, so timeouts surface only
 * while frames keep arriving.
 */
package angle.detection

import android.graphics.Bitmap
import android.graphics.Point
import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.internal.StabilityInferred
import angleresult.DocumentAngleResult
import com.huawei.hms.mlsdk.common.MLFrame
import com.huawei.hms.mlsdk.dsc.MLDocumentSkewCorrectionAnalyzer
import com.huawei.hms.mlsdk.dsc.MLDocumentSkewCorrectionAnalyzerFactory
import com.huawei.hms.mlsdk.dsc.MLDocumentSkewCorrectionAnalyzerSetting
import com.huawei.hms.mlsdk.dsc.MLDocumentSkewDetectResult
import com.gallaza.gallazaSdk.api.logging.GallazaLoggingTypeEnum
import com.gallaza.gallazaSdk.camerasession.documentscamerasession.documentangledetection.domain.models.DocumentAngleDetectionModelEnum
import com.gallaza.gallazaSdk.logging.domain.GallazaInternalLoggingHandlerUseCase
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.hypot
import app.session4.SessionState
import app.settings.TimeoutSettings

/**
 * The session state supplies the ordered pose list, and the logging use case receives analyzer
 * creation and detection errors.
 */
@StabilityInferred(parameters = 0)
class DocumentAngleDetector(
    private val identificationUserDetailsService: SessionState,
    private val gallazaInternalLoggingHandlerUseCase: GallazaInternalLoggingHandlerUseCase
) {
    /**
     * Stays null if creating the analyzer fails in init; detectAngle then only recycles each frame
     * and never invokes the callback.
     */
    private var analyzer: MLDocumentSkewCorrectionAnalyzer? = null
    /**
     * Remaining poses in order; the head is always currentModel, and advanceModel drops it.
     */
    private var angleModels: MutableList<DocumentAngleDetectionModelEnum> = mutableListOf()
    /**
     * The CAPTURE value is overwritten at once by resetModels in init, because property
     * initializers run before the init block.
     */
    private var currentModel: DocumentAngleDetectionModelEnum? =
        DocumentAngleDetectionModelEnum.CAPTURE
    /**
     * These are atomics so main-looper timer callbacks and detectAngle can share them without
     * locking.
     */
    private var detectionEnabled = AtomicBoolean(true)
    private var modelTimedOut = AtomicBoolean(false)
    private var sessionTimedOut = AtomicBoolean(false)
    private val skewSetting = MLDocumentSkewCorrectionAnalyzerSetting.Factory().create()
    /**
     * Two separate handlers are used because removeCallbacksAndMessages(null) clears a whole
     * handler, so cancelling the per-pose timer must not also drop the session timer.
     */
    private val timeoutHandler = Handler(Looper.getMainLooper())
    private val sessionTimeoutHandler = Handler(Looper.getMainLooper())

    init {
        // Runs before analyzer creation, so currentModel is set even if the analyzer cannot be
        // built.
        resetModels()
        try {
            analyzer =
                MLDocumentSkewCorrectionAnalyzerFactory.getInstance().getDocumentSkewCorrectionAnalyzer(
                    skewSetting
                )
        } catch (e: UnsatisfiedLinkError) {
            gallazaInternalLoggingHandlerUseCase.logEvent(
                GallazaLoggingTypeEnum.ANGLEDETECTION.tag,
                e.message.orEmpty(),
                e
            )
            // Sets the shared timeout to 4000 ms, which later startTimers calls read for the
            // per-pose timer.
            TimeoutSettings.setTimeoutMillis(4000L)
        }
    }

    private fun checkBottomLeft(
        topLeft: Point,
        topRight: Point,
        bottomLeft: Point,
        bottomRight: Point,
        documentAngleDetectorResult: (DocumentAngleResult) -> Unit
    ) {
        // TL→BR diagonal versus the TR→BL diagonal. Example: TL(10,10), TR(90,20), BL(20,90),
        // BR(100,80) gives about 114.0 > 99.0. With TL.x 10 < BL.x 20, TR.x 90 < BR.x 100 and BL.y
        // 90 > BR.y 80, this reports BOTTOM_LEFT.
        val modelDiagonalLength =
            hypot((bottomRight.x - topLeft.x).toDouble(), (bottomRight.y - topLeft.y).toDouble())
        val modelEdgeLength =
            hypot(
                (bottomLeft.x - topRight.x).toDouble(),
                (bottomLeft.y - topRight.y).toDouble()
            )
        val isLeftHigher = topLeft.x < bottomLeft.x
        val isRightHigher = topRight.x < bottomRight.x
        val isBottomLeftHigher = bottomLeft.y > bottomRight.y

        if (modelDiagonalLength > modelEdgeLength && isLeftHigher && isBottomLeftHigher && isRightHigher) {
            // Cancels the pending per-pose timeout on a match, so it does not fire before the
            // caller advances. A flag that has already been set is not cleared.
            cancelModelTimeout()
            documentAngleDetectorResult(DocumentAngleResult.Detected(DocumentAngleDetectionModelEnum.BOTTOM_LEFT))
        } else {
            documentAngleDetectorResult(DocumentAngleResult.NoDetection)
        }
    }

    private fun checkBottomRight(
        topLeft: Point,
        topRight: Point,
        bottomLeft: Point,
        bottomRight: Point,
        documentAngleDetectorResult: (DocumentAngleResult) -> Unit
    ) {
        val modelDiagonalLength =
            hypot((bottomRight.x - topLeft.x).toDouble(), (bottomRight.y - topLeft.y).toDouble())
        val modelEdgeLength =
            hypot(
                (bottomLeft.x - topRight.x).toDouble(),
                (bottomLeft.y - topRight.y).toDouble()
            )
        // In bitmap coordinates, where y grows downward, this needs the TL→BR diagonal shorter
        // than TR→BL, TL right of BL, TL lower than TR, and TR right of BR.
        val isRightLower = topLeft.x > bottomLeft.x
        val isLeftHigher = topLeft.y > topRight.y
        val isBottomRightHigher = topRight.x > bottomRight.x

        if (modelDiagonalLength < modelEdgeLength && isLeftHigher && isRightLower && isBottomRightHigher) {
            cancelModelTimeout()
            documentAngleDetectorResult(DocumentAngleResult.Detected(DocumentAngleDetectionModelEnum.BOTTOM_RIGHT))
        } else {
            documentAngleDetectorResult(DocumentAngleResult.NoDetection)
        }
    }

    private fun checkTopRight(
        topLeft: Point,
        topRight: Point,
        bottomLeft: Point,
        bottomRight: Point,
        documentAngleDetectorResult: (DocumentAngleResult) -> Unit
    ) {
        val modelDiagonalLength =
            hypot((bottomRight.x - topLeft.x).toDouble(), (bottomRight.y - topLeft.y).toDouble())
        val modelEdgeLength =
            hypot(
                (bottomLeft.x - topRight.x).toDouble(),
                (bottomLeft.y - topRight.y).toDouble()
            )
        // This needs the TL→BR diagonal longer, TL left of BL, TL lower than TR, and TR left of
        // BR.
        val isLeftLower = topLeft.x < bottomLeft.x
        val isLeftHigher = topLeft.y > topRight.y
        val isTopLeftBottomRight = topRight.x < bottomRight.x

        if (modelDiagonalLength > modelEdgeLength && isLeftLower && isLeftHigher && isTopLeftBottomRight) {
            cancelModelTimeout()
            documentAngleDetectorResult(DocumentAngleResult.Detected(DocumentAngleDetectionModelEnum.TOP_RIGHT))
        } else {
            documentAngleDetectorResult(DocumentAngleResult.NoDetection)
        }
    }

    private fun checkTopLeft(
        topLeft: Point,
        topRight: Point,
        bottomLeft: Point,
        bottomRight: Point,
        documentAngleDetectorResult: (DocumentAngleResult) -> Unit
    ) {
        val modelDiagonalLength =
            hypot((bottomRight.x - topLeft.x).toDouble(), (bottomRight.y - topLeft.y).toDouble())
        val modelEdgeLength =
            hypot(
                (bottomLeft.x - topRight.x).toDouble(),
                (bottomLeft.y - topRight.y).toDouble()
            )
        // This needs the TL→BR diagonal shorter, TL right of BL, TL higher than TR, and TR right
        // of BR.
        val isLeftLower = topLeft.x > bottomLeft.x
        val isLeftHigher = topLeft.y < topRight.y
        val isTopLeftToBottomRight = topRight.x > bottomRight.x

        if (modelDiagonalLength < modelEdgeLength && isLeftLower && isLeftHigher && isTopLeftToBottomRight) {
            cancelModelTimeout()
            documentAngleDetectorResult(DocumentAngleResult.Detected(DocumentAngleDetectionModelEnum.TOP_LEFT))
        } else {
            documentAngleDetectorResult(DocumentAngleResult.NoDetection)
        }
    }

    private fun checkCenter(
        topLeft: Point,
        topRight: Point,
        bottomLeft: Point,
        bottomRight: Point,
        documentAngleDetectorResult: (DocumentAngleResult) -> Unit
    ) {

        val modelDiagonalLength =
            hypot((bottomRight.x - topLeft.x).toDouble(), (bottomRight.y - topLeft.y).toDouble())
        val modelEdgeLength =
            hypot(
                (bottomLeft.x - topRight.x).toDouble(),
                (bottomLeft.y - topRight.y).toDouble()
            )
        // Every test uses a ±20 pixel band. Example: TL(0,0), TR(100,5), BL(10,100), BR(105,100)
        // gives diagonals of about 145.0 and 130.9, so diff is 14.1. The side differences are -10,
        // -5, -5 and 0, so this reports CENTER.
        val diff = modelDiagonalLength - modelEdgeLength
        val isDiagonalNormal = diff <= 20 && diff >= -20
        val isLeftNormal = (topLeft.x - bottomLeft.x) <= 20 && (topLeft.x - bottomLeft.x) >= -20
        val isTopLeftNormal = (topLeft.y - topRight.y) <= 20 && (topLeft.y - topRight.y) >= -20
        val isRightNormal = (topRight.x - bottomRight.x) <= 20 && (topRight.x - bottomRight.x) >= -20
        val isBottomLeftNormal =
            (bottomLeft.y - bottomRight.y) <= 20 && (bottomLeft.y - bottomRight.y) >= -20
        if (isDiagonalNormal &&
            isLeftNormal &&
            isTopLeftNormal &&
            isRightNormal &&
            isBottomLeftNormal
        ) {
            cancelModelTimeout()
            documentAngleDetectorResult(DocumentAngleResult.Detected(DocumentAngleDetectionModelEnum.CENTER))
        } else {
            documentAngleDetectorResult(DocumentAngleResult.NoDetection)
        }
    }

    // Checks the detected corners against the pose expected by the current model.
    private fun dispatchByModel(
        leftTopPosition: Point,
        rightTopPosition: Point,
        leftBottomPosition: Point,
        rightBottomPosition: Point,
        currentModel: DocumentAngleDetectionModelEnum?,
        documentAngleDetectorResult: (DocumentAngleResult) -> Unit
    ) {
        // Any other value, such as CAPTURE or a timeout value, falls to the empty branch, and no
        // callback is made for that frame.
        when (currentModel) {
            DocumentAngleDetectionModelEnum.BOTTOM_LEFT -> {
                checkBottomLeft(
                    leftTopPosition,
                    rightTopPosition,
                    leftBottomPosition,
                    rightBottomPosition,
                    documentAngleDetectorResult
                )
            }
            DocumentAngleDetectionModelEnum.BOTTOM_RIGHT -> {
                checkBottomRight(
                    leftTopPosition,
                    rightTopPosition,
                    leftBottomPosition,
                    rightBottomPosition,
                    documentAngleDetectorResult
                )
            }
            DocumentAngleDetectionModelEnum.TOP_LEFT -> {
                checkTopLeft(
                    leftTopPosition,
                    rightTopPosition,
                    leftBottomPosition,
                    rightBottomPosition,
                    documentAngleDetectorResult
                )
            }
            DocumentAngleDetectionModelEnum.TOP_RIGHT -> {
                checkTopRight(
                    leftTopPosition,
                    rightTopPosition,
                    leftBottomPosition,
                    rightBottomPosition,
                    documentAngleDetectorResult
                )
            }
            DocumentAngleDetectionModelEnum.CENTER -> {
                checkCenter(
                    leftTopPosition,
                    rightTopPosition,
                    leftBottomPosition,
                    rightBottomPosition,
                    documentAngleDetectorResult
                )
            }

            else -> {}
        }
    }

    /**
     * The exception is logged as text only, and the frame counts as NoDetection.
     */
    private fun onSkewDetectFailed(
        documentAngleDetectorResult: (DocumentAngleResult) -> Unit,
        e: Exception
    ) {
        gallazaInternalLoggingHandlerUseCase.logEvent(
            GallazaLoggingTypeEnum.ANGLEDETECTION.tag,
            e.toString()
        )
        documentAngleDetectorResult(DocumentAngleResult.NoDetection)
    }

    private fun onSkewDetected(
        documentAngleDetectorResult: (DocumentAngleResult) -> Unit,
        result: MLDocumentSkewDetectResult?
    ) {
        // A null result returns without a callback; the completion listener in detectAngle still
        // recycles the bitmap.
        if (result == null) {
            return
        }
        // Any non-zero code is reported as NoDetection without looking at the corners.
        if (result.resultCode != 0) {
            documentAngleDetectorResult(DocumentAngleResult.NoDetection)
            return
        }

        // Reads currentModel when the result arrives, not when the frame was submitted, so a frame
        // that is in flight during advanceModel is checked against the new pose.
        dispatchByModel(
            result.leftTopPosition,
            result.rightTopPosition,
            result.leftBottomPosition,
            result.rightBottomPosition,
            currentModel,
            documentAngleDetectorResult
        )
    }

    /**
     * Takes ownership of the bitmap: every path recycles it, either here or when the analyzer task
     * completes.
     */
    fun detectAngle(
        croppedBitmap: Bitmap?,
        documentAngleDetectorResult: (DocumentAngleResult) -> Unit
    ) {
        // A disabled detector drops frames silently, with no callback.
        if (!detectionEnabled.get()) {
            croppedBitmap?.recycle()
            return
        }

        // The model timeout is checked before the session timeout and reported once. Clearing the
        // flag lets the next frame run normally.
        if (modelTimedOut.get()) {
            documentAngleDetectorResult(DocumentAngleResult.Detected(DocumentAngleDetectionModelEnum.MODEL_TIME_OUT))
            cancelModelTimeout()
            modelTimedOut.set(false)
            croppedBitmap?.recycle()
            return
        }

        // Reported once, and any session callback that is still pending is removed.
        if (sessionTimedOut.get()) {
            documentAngleDetectorResult(DocumentAngleResult.Detected(DocumentAngleDetectionModelEnum.SESSION_TIME_OUT))
            sessionTimeoutHandler.removeCallbacksAndMessages(null)
            sessionTimedOut.set(false)
            croppedBitmap?.recycle()
            return
        }

        // The value is null once advanceModel has used up the pose list, or if the configured list
        // was empty.
        if (currentModel == null) {
            croppedBitmap?.recycle()
            return
        }

        val frame = MLFrame.Creator().setBitmap(croppedBitmap).create()
        val task = analyzer?.asyncDocumentSkewDetect(frame)
        // With no task no listener will run, so the bitmap is recycled here.
        if (task == null) croppedBitmap?.recycle()
        // The completion listener recycles the bitmap whether detection succeeded or failed.
        task?.addOnSuccessListener { result ->
            onSkewDetected(documentAngleDetectorResult, result)
        }
            ?.addOnFailureListener { e ->
                onSkewDetectFailed(documentAngleDetectorResult, e)
            }
            ?.addOnCompleteListener { croppedBitmap?.recycle() }
    }

    /**
     * Removes every pending callback on the per-pose handler only; a modelTimedOut flag that is
     * already set stays set.
     */
    private fun cancelModelTimeout() {
        timeoutHandler.removeCallbacksAndMessages(null)
    }

    fun getCurrentModel() = currentModel

    /**
     * Kotlin's removeFirst throws NoSuchElementException on an empty list. Example: [TOP_LEFT,
     * CENTER] returns CENTER, the next call returns null, and a third call throws. The timer
     * restarts even when null is returned.
     */
    fun advanceModel(): DocumentAngleDetectionModelEnum? {
        angleModels.removeFirst()
        currentModel = angleModels.firstOrNull()
        startTimers()
        return currentModel
    }

    /**
     * The session timer keeps running unless asked otherwise, so its flag can still be set and
     * then reported after enableDetection.
     */
    fun disable(cancelSessionTimeout: Boolean = false) {
        detectionEnabled.set(false)
        cancelModelTimeout()
        if (cancelSessionTimeout) {
            sessionTimeoutHandler.removeCallbacksAndMessages(null)
        }
    }

    fun enableDetection() {
        detectionEnabled.set(true)
    }

    fun resetModels() {
        // toMutableList copies the configured list, so removals in advanceModel leave the session
        // state's list intact.
        angleModels = identificationUserDetailsService.partnerInfo
            .documentAngleModels.toMutableList()
        currentModel = angleModels.firstOrNull()
    }

    /**
     * Always arms the per-pose timer using the current TimeoutSettings value. Only with the flag
     * does it also re-enable detection and arm the 40 000 ms session timer.
     */
    fun startTimers(withSessionTimeout: Boolean = false) {
        timeoutHandler.postDelayed(
            { onModelTimeout() },
            TimeoutSettings.getTimeoutMillis()
        )

        if (withSessionTimeout) {
            enableDetection()
            sessionTimeoutHandler.postDelayed(
                { onSessionTimeout() },
                40000L
            )
        }
    }

    /**
     * Only sets the flag; the timeout is reported by the next detectAngle call.
     */
    private fun onModelTimeout() {
        modelTimedOut.set(true)
    }

    private fun onSessionTimeout() {
        sessionTimedOut.set(true)
    }
}
