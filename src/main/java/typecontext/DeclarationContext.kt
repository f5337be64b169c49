package typecontext

import di.a_2
import tj.g0

/**
 * Type context bound to a single [declarationDescriptor].
 */
class DeclarationContext(
    val declarationDescriptor: a_2,
    receiverType: g0,
    typeContext: TypeContext?,
) : AbstractContext(receiverType, typeContext) {

    /**
     * The receiver type is left out of this string, unlike ClassDescriptorContext.
     */
    override fun toString(): String {
        return "Cxt { $declarationDescriptor }"
    }
}
