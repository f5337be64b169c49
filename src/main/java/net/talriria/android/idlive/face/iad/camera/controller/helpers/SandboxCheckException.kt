/*
 * Base class for sandbox check failures. Subclasses override code with their own number, while the
 * base class and any subclass that does not override it report 0.
 */
package net.talriria.android.idlive.face.iad.camera.controller.helpers

@Suppress("MemberVisibilityCanBePrivate", "CanBeParameter")
internal open class SandboxCheckException : Exception {
    constructor() : super()
    constructor(message: String) : super(message)
    constructor(message: String, cause: Throwable) : super(message, cause)
    constructor(cause: Throwable) : super(cause)
    open val code: Int = 0
}
