/*
 * Declares one no-argument execute action for implementers to supply.
 */
package app.flow

interface CloseListener {
    fun execute()
}
