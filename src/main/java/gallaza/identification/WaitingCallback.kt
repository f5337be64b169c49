/*
 * Callbacks for the manual results countdown, fired on expiry or with a waiting update.
 */
package gallaza.identification

interface WaitingCallback {
    fun onExpired()
    fun onWaiting(response: String)
}
