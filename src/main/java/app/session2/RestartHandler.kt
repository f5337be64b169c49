/*
 * Defines a single-method contract for triggering a restart; RestartObserver implements it.
 */
package app.session2

interface RestartHandler{
    fun restart()
}
