/*
 * Lets ConditionalSupplier and LazyValue back `by` properties. Every property read calls invoke()
 * again.
 */
package lock.util

import kotlin.reflect.KProperty

operator fun <T> ConditionalSupplier<T>.getValue(thisRef: Any?, property: KProperty<*>): T {
    return invoke()
}

operator fun <T> LazyValue<T>.getValue(thisRef: Any?, property: KProperty<*>): T {
    return invoke()
}
