package com.gallaza.gallazaSdk.camerasession.documentscamerasession.ui.utils

/**
 * The camera library that produced a background frame; frames from FOTOAPPARAT are recycled once
 * encoded.
 */
enum class BackgroundCameraLibraryEnum {
    FOTOAPPARAT,
    CAMERAX
}
