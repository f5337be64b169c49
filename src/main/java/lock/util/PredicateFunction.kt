/*
 * A one-argument function from P to R, with a separate Boolean test on P.
 */
package lock.util

interface PredicateFunction<P, R> : (P) -> R {
    fun test(p: P): Boolean
}
