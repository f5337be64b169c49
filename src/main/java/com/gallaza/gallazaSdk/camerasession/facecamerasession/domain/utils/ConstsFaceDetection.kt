package com.gallaza.gallazaSdk.camerasession.facecamerasession.domain.utils

/**
 * Limits of the face-in-oval check, as the oval's width over the face's width.
 */
object ConstsFaceDetection {
    /** A face inside the oval narrower than half of it is too far away. */
    const val faceDetectionSmallFaceThreshold = 2.0f

    /** A face outside the oval wider than 1/1.1 of it is too close. */
    const val faceDetectionBigFaceThreshold = 1.1f
}
