/*
 * Acts as the declaration container for local declarations. Member listing, the container class,
 * and function or property lookup by name all throw UnsupportedReflectionException.
 */
package reflect

import kotlin.reflect.jvm.internal.impl.descriptors.DeclarationDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.FunctionDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.PropertyDescriptor
import kotlin.reflect.jvm.internal.impl.name.Name

/**
 * Container for local declarations, which reflection does not support.
 */
internal object LocalScopeContainer : DeclarationContainer() {
    override val members: Collection<DeclarationDescriptor>
        get() = throwUnsupportedLocal()

    override fun containerClass(): Class<*> = throwUnsupportedLocal()

    /**
     * This is the only lookup that does not throw. It returns null for any index.
     */
    override fun getLocalProperty(index: Int): PropertyDescriptor? = null

    override fun getFunctions(name: Name): Collection<FunctionDescriptor> = throwUnsupportedLocal()

    override fun getProperties(name: Name): Collection<PropertyDescriptor> = throwUnsupportedLocal()

    /**
     * The Nothing return type lets each override use this call as its whole body, whatever type
     * that override declares.
     */
    private fun throwUnsupportedLocal(): Nothing =
        throw UnsupportedReflectionException(
            "Introspecting local functions, lambdas, anonymous functions, local variables and typealiases " +
                "is not yet fully supported in Kotlin reflection"
        )
}
