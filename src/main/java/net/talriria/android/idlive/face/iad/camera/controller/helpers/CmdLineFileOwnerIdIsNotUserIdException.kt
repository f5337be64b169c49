/*
 * Sandbox check failure with code 3: the given file's owner ID differs from the user ID.
 */
package net.talriria.android.idlive.face.iad.camera.controller.helpers

internal class CmdLineFileOwnerIdIsNotUserIdException(cmdLineFilePath: String) :
    SandboxCheckException("Owner ID of $cmdLineFilePath is not User ID") {
    override val code: Int = 3
}
