package cameraevents

/**
 * What the capture screen is told about its current step.
 */
sealed class CameraSessionEvent {
    /** The step needs no photo; the screen moves on without uploading. */
    object StepSkipped : CameraSessionEvent()
}
