package typecontext

import di.e_2

/**
 * Context that is bound to a class descriptor.
 */
interface ClassDescriptorOwner : TypeContext{
    /**
     * ClassTypeRef bases its equals and hashCode on this value.
     */
    val classDescriptor: e_2
}
