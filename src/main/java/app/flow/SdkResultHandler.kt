/*
 * Contract for activity results plus an active flag and teardown; SessionStateRestorer toggles
 * setActive.
 */
package app.flow

import android.content.Intent
import androidx.fragment.app.FragmentManager

interface SdkResultHandler {
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?, fm: FragmentManager)
    fun setActive(active: Boolean)
    fun onDestroy()
}
