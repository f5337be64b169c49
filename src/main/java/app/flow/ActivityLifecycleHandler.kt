/*
 * Contract for objects bound to an activity; attach simply forwards to bindActivity.
 */
package app.flow

import androidx.appcompat.app.AppCompatActivity

interface ActivityLifecycleHandler {
    fun bindActivity(activity: AppCompatActivity)
    fun attach(activity: AppCompatActivity) = bindActivity(activity)
    fun onDestroy()
}
