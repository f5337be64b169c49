package facedetection

/**
 * The face-in-oval check of the face camera is done by FaceDetectionAnalyzer.
 */
typealias FaceDetectionUseCase = face.detection.FaceDetectionAnalyzer
