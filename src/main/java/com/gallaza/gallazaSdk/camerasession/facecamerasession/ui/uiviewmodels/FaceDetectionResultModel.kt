/*
 * Names each result of checking one camera frame for a single face inside the oval. Each result is
 * a singleton object that a caller can match on.
 */
package com.gallaza.gallazaSdk.camerasession.facecamerasession.ui.uiviewmodels

/**
 * The outcome of the face-in-oval check of one camera frame.
 */
sealed class FaceDetectionResultModel {
    object FaceNotDetected : FaceDetectionResultModel()
    object TooManyFaces : FaceDetectionResultModel()
    object FaceTooFarAway : FaceDetectionResultModel()
    object FaceTooClose : FaceDetectionResultModel()
    object EyesClosed : FaceDetectionResultModel()
    object FaceInsideOval : FaceDetectionResultModel()
    object FaceOutsideOval : FaceDetectionResultModel()
    object FaceDetectionFailure : FaceDetectionResultModel()

    /**
     * Prints the simple class name, such as FaceTooClose, instead of the default name followed by
     * a hash.
     */
    override fun toString(): String = javaClass.simpleName
}
