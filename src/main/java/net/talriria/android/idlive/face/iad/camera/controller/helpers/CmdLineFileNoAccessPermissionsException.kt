/*
 * Sandbox check failure with code 2, whose message says the given command-line file cannot be
 * accessed.
 */
package net.talriria.android.idlive.face.iad.camera.controller.helpers

internal class CmdLineFileNoAccessPermissionsException(cmdLineFilePath: String) : SandboxCheckException("We don't have access permissions to $cmdLineFilePath") {
    override val code: Int = 2
}
