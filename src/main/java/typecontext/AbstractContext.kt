/*
 * Pairs a type with an optional previous context, forming a chain.
 */
package typecontext

import kotlin.reflect.jvm.internal.impl.types.KotlinType

sealed class AbstractContext(
    override val type: KotlinType,
    val prev: TypeContext?,
) : TypeContext
