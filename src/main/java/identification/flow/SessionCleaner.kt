/*
 * Wraps two session calls: clearSession dismisses the dialog, and closeSession clears the session.
 */
package identification.flow

import app.session3.IdentificationSession

class SessionCleaner(private val sessionData: IdentificationSession) {
    fun clearSession() {
        sessionData.dismissDialog()
    }

    fun closeSession() {
        sessionData.clearSession()
    }
}
