/*
 * A functional interface, so an implementation can be written as a lambda; SessionEventObserver
 * implements it.
 */
package app.session2

fun interface SessionEventHandler {
    fun handle()
}
