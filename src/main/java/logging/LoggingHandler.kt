package logging

import android.util.Log

/**
 * The app's own log sink: SDK events go to the device log under their tag.
 */
class LoggingHandler {

    fun log(tag: String, eventName: String, message: String) {
        Log.i(tag, if (message.isEmpty()) eventName else "$eventName: $message")
    }
}
