/*
 * Sandbox check failure with code 12, raised when camera characteristics cannot be read.
 */
package net.talriria.android.idlive.face.iad.camera.controller.helpers

internal class CameraCharacteristicsUnavailableException : SandboxCheckException("Camera characteristics unavailable") {
    override val code: Int = 12
}
