/*
 * Declares a single check action with no arguments or result.
 */
package app.flow

interface IdentificationStatusChecker {
    fun check()
}
