/*
 * Sandbox check failure with code 4, raised when the activity manager is unavailable.
 */
package net.talriria.android.idlive.face.iad.camera.controller.helpers

internal class ActivityManagerUnavailableException : SandboxCheckException("Activity manager unavailable") {
    override val code: Int = 4
}
