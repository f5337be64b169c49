/*
 * Sandbox check failure with code 8, signalling that hack environment variables were found.
 */
package net.talriria.android.idlive.face.iad.camera.controller.helpers

internal class HackEnvironmentVariablesException : SandboxCheckException("We found the hack environment variables") {
    override val code: Int = 8
}
