/*
 * Maps a property or function descriptor to a reflection callable bound to one declaration
 * container. It works as a descriptor visitor, and every other kind of descriptor keeps the empty
 * default visit body.
 */
package reflect

import kotlin.reflect.jvm.internal.impl.descriptors.FunctionDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.PropertyDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.impl.DeclarationDescriptorVisitorEmptyBodies

internal open class DescriptorMapper(private val container: DeclarationContainer) :
    DeclarationDescriptorVisitorEmptyBodies<KCallableImpl<*>, Unit>() {

    override fun visitPropertyDescriptor(descriptor: PropertyDescriptor, data: Unit): KCallableImpl<*> {
        // The implementation depends on isVar and on how many receivers the property has
        val receiverCount = (if (descriptor.dispatchReceiverParameter != null) 1 else 0) + (if (descriptor.extensionReceiverParameter != null) 1 else 0)
        // For example, an extension var declared inside a class has both a dispatch receiver and
        // an extension receiver, so receiverCount is 2 and the result is Property2Impl.
        if (descriptor.isVar) {
            when (receiverCount) {
                0 -> return Property0Impl(container, descriptor)
                1 -> return Property1Impl(container, descriptor)
                2 -> return Property2Impl(container, descriptor)
            }
        } else {
            // Read-only properties use the StaticProperty classes with the same numbering by
            // receiver count.
            when (receiverCount) {
                0 -> return StaticProperty0Impl(container, descriptor)
                1 -> return StaticProperty1Impl(container, descriptor)
                2 -> return StaticProperty2Impl(container, descriptor)
            }
        }

        throw UnsupportedReflectionException("Unsupported property: $descriptor")
    }

    /**
     * Every function descriptor becomes FunctionImpl, whatever its receivers.
     */
    override fun visitFunctionDescriptor(descriptor: FunctionDescriptor, data: Unit): KCallableImpl<*> =
        FunctionImpl(container, descriptor)
}
