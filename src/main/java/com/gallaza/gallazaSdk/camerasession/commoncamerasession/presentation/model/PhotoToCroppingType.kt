package com.gallaza.gallazaSdk.camerasession.commoncamerasession.presentation.model

/**
 * What a captured photo is cropped to: a face, or a document with or without the drawn
 * rectangle.
 */
enum class PhotoToCroppingType {
    FACE,
    DOCUMENT_RECTANGLE,
    DOCUMENT_NO_RECTANGLE
}
