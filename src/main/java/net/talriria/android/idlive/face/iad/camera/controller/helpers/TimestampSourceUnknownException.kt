package net.talriria.android.idlive.face.iad.camera.controller.helpers

/**
 * Thrown when we cannot determine the timestamp source.
 */
internal class TimestampSourceUnknownException
    : SandboxCheckException("Time source is unknown") {
    override val code = 10
}
