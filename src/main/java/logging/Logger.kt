/*
 * Wraps android.util.Log in many entry points that behave alike. log, debug, and the lifecycle and
 * screen methods write at debug level under the fixed tag; info and logEvent write at info level;
 * e and error write at error level. The two-argument methods use the caller's tag instead.
 */
package logging

import android.util.Log

/**
 * The SDK's debug log: flow, lifecycle and screen events go to logcat under one tag.
 */
object Logger {
    private const val TAG = "Gallaza"

    fun log(message: String) {
        Log.d(TAG, message)
    }

    fun debug(message: String) {
        Log.d(TAG, message)
    }

    fun debug(tag: String, message: String) {
        Log.d(tag, message)
    }

    fun logWithTag(tag: String, message: String) {
        Log.d(tag, message)
    }

    fun info(message: String) {
        Log.i(TAG, message)
    }

    fun logEvent(message: String) {
        Log.i(TAG, message)
    }

    fun logLifecycle(message: String) {
        Log.d(TAG, message)
    }

    fun lifecycleEvent(message: String) {
        Log.d(TAG, message)
    }

    /**
     * The screen methods prefix the name, so screen entries stand apart in logcat.
     */
    fun logScreen(screenName: String) {
        Log.d(TAG, "screen: $screenName")
    }

    fun screenDestroyed(screenName: String) {
        Log.d(TAG, "screen destroyed: $screenName")
    }

    fun e(message: String) {
        Log.e(TAG, message)
    }

    fun error(message: String) {
        Log.e(TAG, message)
    }
}
