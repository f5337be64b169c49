package typecontext

import di.e_2
import tj.o0_2

open class ClassTypeRef(
    final override val classDescriptor: e_2,
    outer: ClassTypeRef?,
) : TypeContext, ClassDescriptorOwner {

    /**
     * With no outer reference, the instance refers to itself as outer.
     */
    private val outerRef: ClassTypeRef = outer ?: this

    open override val type: o0_2
        get() = classDescriptor.x()

    // Equality is based on ClassDescriptor equality.
    override fun equals(other: Any?): Boolean {
        // Subclasses holding the same descriptor compare equal, whatever their other state.
        return classDescriptor == (other as? ClassTypeRef)?.classDescriptor
    }
    override fun hashCode() = this.classDescriptor.hashCode()

    override fun toString() = "Class{$type}"
}
