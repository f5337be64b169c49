/*
 * Declares factories for map and bimap caches, memoized functions, lazy values and conditional
 * suppliers. The getValue extensions in this package let the LazyValue and ConditionalSupplier
 * results back delegated properties.
 */
package lock.util

interface SyncPrimitives {
    fun <K, V> newMap(): MapCache<K, V>
    fun <K, V> newBiMap(): BiMapCache<K, V>
    fun <K, V> memoize(function: (K) -> V): MemoizedFunction<K, V>
    fun <K, V> memoizeWith(function: (K) -> V): PredicateFunction<K, V>
    fun <T> lazyOf(supplier: () -> T): LazyValue<T>
    fun <T> supplierOf(supplier: () -> T): ConditionalSupplier<T>
    fun <T> supplierWithDefault(supplier: () -> T, defaultValue: T): ConditionalSupplier<T>
    fun <T> evaluate(supplier: () -> T): T
    fun <T> supplierWithCallbacks(supplier: () -> T,
                                  fallback: (Boolean) -> T,
                                  onSet: (T) -> Unit): ConditionalSupplier<T>
}
