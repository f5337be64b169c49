/*
 * Sandbox check failure with code 1, reporting that the given command-line file path does not
 * exist.
 */
package net.talriria.android.idlive.face.iad.camera.controller.helpers

internal class CmdLineFileDoesntExistException(cmdLineFilePath: String) : SandboxCheckException("$cmdLineFilePath doesn't exist") {
    override val code: Int = 1
}
