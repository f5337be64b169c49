package mlkit

/**
 * An ML Kit face detector.
 */
interface MlKitFaceDetection
