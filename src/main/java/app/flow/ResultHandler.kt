/*
 * Contract for starting observation of identification results.
 */
package app.flow

interface ResultHandler {
    fun handleResult()
}
