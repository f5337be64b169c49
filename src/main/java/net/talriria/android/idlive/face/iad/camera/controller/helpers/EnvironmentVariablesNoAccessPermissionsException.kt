/*
 * Sandbox check failure with code 7, raised when permission to call "env" is lacking.
 */
package net.talriria.android.idlive.face.iad.camera.controller.helpers

internal class EnvironmentVariablesNoAccessPermissionsException : SandboxCheckException("We don't have access permissions to call \"env\"") {
    override val code: Int = 7
}
