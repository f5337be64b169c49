package typecontext

import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor

/**
 * Context that is bound to a class descriptor.
 */
interface ClassDescriptorOwner : TypeContext{
    /**
     * ClassTypeRef bases its equals and hashCode on this value.
     */
    val classDescriptor: ClassDescriptor
}
