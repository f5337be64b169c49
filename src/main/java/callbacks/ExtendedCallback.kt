package callbacks

/**
 * An extension of [ResultCallback] that adds a dismissal callback.
 *
 * Implementations of this interface should also implement the methods from [ResultCallback].
 *
 * @see ResultCallback
 */
interface ExtendedCallback : ResultCallback {
    /**
     * Called when the view is dismissed.
     */
    fun onDismiss()
}
