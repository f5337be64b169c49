package com.gallaza.gallazaSdk.camerasession.commoncamerasession.domain.model

/**
 * How the camera takes a photo: from the analysed preview frames, or as a still picture.
 */
enum class CameraXPhotoTakingType {
    WITH_FRAMES,
    WITH_PICTURE
}
