package com.gallaza.gallazaSdk.camerasession.commoncamerasession.domain.model.event

/**
 * Whether the camera screen draws the document rectangle the photo is cropped to.
 */
enum class GallazaCameraViewTypeEnum {
    WithRectangle,
    WithoutRectangle
}
