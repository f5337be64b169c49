/*
 * Sandbox check failure with code 5: the process list is empty, even lacking the current process.
 */
package net.talriria.android.idlive.face.iad.camera.controller.helpers

internal class NoProcessesRunningException : SandboxCheckException("No processes running, including the current process") {
    override val code: Int = 5
}
