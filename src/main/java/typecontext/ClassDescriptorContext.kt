/*
 * Links a class descriptor to a receiver type in the chain.
 */
package typecontext

import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.types.KotlinType

class ClassDescriptorContext(
    private val classDescriptor: ClassDescriptor,
    receiverType: KotlinType,
    typeContext: TypeContext?,
) : AbstractContext(receiverType, typeContext) {
    /**
     * Prints the type, then the descriptor.
     */
    override fun toString(): String {
        return "$type: Ctx { $classDescriptor }"
    }
}
