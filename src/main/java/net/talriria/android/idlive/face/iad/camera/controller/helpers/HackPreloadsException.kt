/*
 * Sandbox check failure with code 9, signalling that hack preloads were found.
 */
package net.talriria.android.idlive.face.iad.camera.controller.helpers

internal class HackPreloadsException : SandboxCheckException("We found the hack preloads") {
    override val code: Int = 9
}
