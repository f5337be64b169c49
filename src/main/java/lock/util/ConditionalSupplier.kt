/*
 * A no-argument function producing T, with a separate Boolean evaluate() check.
 */
package lock.util

interface ConditionalSupplier<T> : () -> T {
    fun evaluate(): Boolean
}
