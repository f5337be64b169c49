/*
 * Declares a single no-argument retry action for implementers.
 */
package app.flow

interface RetryListener {
    fun retry()
}
