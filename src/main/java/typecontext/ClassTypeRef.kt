/*
 * Type context for a class, typed as its default type.
 */
package typecontext

import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.types.SimpleType

open class ClassTypeRef(
    final override val classDescriptor: ClassDescriptor,
    outer: ClassTypeRef?,
) : TypeContext, ClassDescriptorOwner {

    /**
     * Without an outer reference, the class refers to itself.
     */
    private val outerRef: ClassTypeRef = outer ?: this

    open override val type: SimpleType
        get() = classDescriptor.defaultType

    // Equality is based on ClassDescriptor equality.
    override fun equals(other: Any?): Boolean {
        // Refs with equal descriptors are equal even when their outer refs differ.
        return classDescriptor == (other as? ClassTypeRef)?.classDescriptor
    }
    override fun hashCode() = this.classDescriptor.hashCode()

    override fun toString() = "Class{$type}"
}
