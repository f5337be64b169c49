/*
 * Sandbox check failure with code 6: the activity manager's process list lacks the current
 * process.
 */
package net.talriria.android.idlive.face.iad.camera.controller.helpers

internal class OurProcessNotFoundException : SandboxCheckException("Our process is not found by the activity manager") {
    override val code: Int = 6
}
