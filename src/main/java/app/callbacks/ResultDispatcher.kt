/*
 * Lets a delivery callback be registered, then triggers result delivery to it.
 */
package app.callbacks

interface ResultDispatcher {
    fun setDelivery(delivery: ResultCallback)
   fun dispatch()
}
