package net.talriria.android.idlive.face.iad.camera.controller.helpers

/**
 * Thrown when the timestamps of the image and of the system differ.
 */
internal class TimestampsDifferentException
    : SandboxCheckException("Timestamps of image and system are different") {
    override val code = 11
}
