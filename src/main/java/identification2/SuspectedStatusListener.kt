package identification2

/**
 * Told when the identification turns out suspected.
 */
interface SuspectedStatusListener {
    fun onSuspected()
}
