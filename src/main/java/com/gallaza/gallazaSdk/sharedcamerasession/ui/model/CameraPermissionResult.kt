package com.gallaza.gallazaSdk.sharedcamerasession.ui.model

/**
 * The outcome of a camera permission request: not ours (Ignored), interrupted (Empty), granted,
 * refused, or refused for good.
 */
enum class CameraPermissionResult {
    Ignored,
    Empty,
    Granted,
    Denied,
    PermanentlyDenied
}
