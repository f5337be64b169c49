package mlkit

import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetector
import com.google.mlkit.vision.face.FaceDetectorOptions

/**
 * ML Kit's face detector with its default options.
 */
class MlKitFaceDetectionImpl : MlKitFaceDetection {
    private val faceDetector: FaceDetector = FaceDetection.getClient(FaceDetectorOptions.Builder().build())
}
