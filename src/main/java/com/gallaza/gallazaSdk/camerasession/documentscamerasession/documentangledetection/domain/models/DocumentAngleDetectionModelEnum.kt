package com.gallaza.gallazaSdk.camerasession.documentscamerasession.documentangledetection.domain.models

/**
 * The document angles the user is asked to show in turn, the final capture, and the two ways the
 * detection can time out.
 */
enum class DocumentAngleDetectionModelEnum {
    BOTTOM_LEFT,
    BOTTOM_RIGHT,
    TOP_LEFT,
    TOP_RIGHT,
    CENTER,
    CAPTURE,
    MODEL_TIME_OUT,
    SESSION_TIME_OUT
}
