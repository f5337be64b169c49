package typecontext

import tj.g0

/**
 * Context that also exposes the receiver type it is bound to.
 */
interface ReceiverTypeOwner : TypeContext {
    val receiverType: g0
}
