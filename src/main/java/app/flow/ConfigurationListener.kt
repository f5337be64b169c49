/*
 * Contract for reacting to a new Android Configuration passed in.
 */
package app.flow

import android.content.res.Configuration

interface ConfigurationListener {
    fun onConfigChanged(newConfig: Configuration)
}
