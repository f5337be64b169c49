/*
 * Type context that also exposes a receiver type.
 */
package typecontext

import kotlin.reflect.jvm.internal.impl.types.KotlinType

interface ReceiverTypeOwner : TypeContext {
    val receiverType: KotlinType
}
