package app.lifecycle

/**
 * Allows you to use LiveData as a one-time event that is consumed as soon as it is observed
 *
 * @param content - contains the content of a [ConsumableEvent]
 */
open class ConsumableEvent<out T>(private val content: T) {

    /**
     * Never reset once set, so a second observer of the same event gets null.
     */
    var hasBeenHandled = false
        private set

    /**
     * If it was not previously called, return the content and set flag as ‘already called’
     */
    fun getContentIfNotHandled(): T? {
        return if (hasBeenHandled) {
            null
        } else {
            hasBeenHandled = true

            content
        }
    }

    /**
     * Returns the content regardless of whether it was already handled
     */
    fun peekContent(): T = content
}
