/*
 * Contract for receiving a possibly null Android Bundle.
 */
package app.flow

import android.os.Bundle

interface ResultBundleListener {
    fun onBundle(bundle: Bundle?)
}
