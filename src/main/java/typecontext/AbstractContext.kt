package typecontext

import tj.g0

/**
 * Sealed, so only this module's subclasses can extend it; prev may be null.
 */
sealed class AbstractContext(
    override val type: g0,
    val prev: TypeContext?,
) : TypeContext
