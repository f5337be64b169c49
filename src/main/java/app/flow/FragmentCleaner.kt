package app.flow

/**
 * Sets the host's screens up again after the system recreated the activity.
 */
interface FragmentCleaner {
    fun clean()
}
