package logging

import io.sentry.Sentry
import io.sentry.protocol.User

/**
 * Sends the SDK's events and errors to Sentry under the identification's user; nothing is sent
 * while Sentry has not been started.
 */
class IdenfySentryLoggingManager {
    fun setUser(userId: String) {
        Sentry.setUser(User().apply { id = userId })
    }

    fun captureException(throwable: Throwable) {
        Sentry.captureException(throwable)
    }

    fun captureMessage(event: String, message: String) {
        Sentry.captureMessage("$event: $message")
    }
}
