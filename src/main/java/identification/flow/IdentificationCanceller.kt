/*
 * Declares one cancel action. As a fun interface, it can be implemented by a lambda.
 */
package identification.flow

fun interface IdentificationCanceller {
    fun cancel()
}
