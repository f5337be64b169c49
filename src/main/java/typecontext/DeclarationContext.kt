/*
 * Adds a receiver type to the declaration and links it into the context chain.
 */
package typecontext

import kotlin.reflect.jvm.internal.impl.descriptors.CallableDescriptor
import kotlin.reflect.jvm.internal.impl.types.KotlinType

/**
 * Type context bound to a single [declarationDescriptor].
 */
class DeclarationContext(
    val declarationDescriptor: CallableDescriptor,
    receiverType: KotlinType,
    typeContext: TypeContext?,
) : AbstractContext(receiverType, typeContext) {

    /**
     * Unlike ClassDescriptorContext, the type is not printed.
     */
    override fun toString(): String {
        return "Cxt { $declarationDescriptor }"
    }
}
