package typecontext

import di.e_2
import tj.g0

/**
 * receiverType becomes the context's type; classDescriptor is only used by toString.
 */
class ClassDescriptorContext(
    private val classDescriptor: e_2,
    receiverType: g0,
    typeContext: TypeContext?,
) : AbstractContext(receiverType, typeContext) {
    override fun toString(): String {
        // This string starts with the type, unlike DeclarationContext's, which omits it.
        return "$type: Ctx { $classDescriptor }"
    }
}
