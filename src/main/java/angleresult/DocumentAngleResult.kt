package angleresult

import com.gallaza.gallazaSdk.camerasession.documentscamerasession.documentangledetection.domain.models.DocumentAngleDetectionModelEnum

/**
 * The outcome of checking one frame for the asked document angle.
 */
sealed class DocumentAngleResult {
    data class Detected(val model: DocumentAngleDetectionModelEnum) : DocumentAngleResult()

    object NoDetection : DocumentAngleResult()
}
