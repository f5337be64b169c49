package com.gallaza.gallazaSdk.camerasession.documentscamerasession.ui.utils

/**
 * Why the session's step list is being (re)built: the document's first pass, the steps its
 * analysis returned, or the steps to retake.
 */
enum class ObservingIdentificationSessionEnum {
    REGULAR,
    ANALYZATION,
    RETAKE
}
