package app.camera

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import app.ids.ResourceIds
import app.ids.ThemeResourceIds

/**
 * Tells the user that the camera could not take the photo. Closing the message runs the caller's
 * next step, if it gave one.
 */
class CaptureHelper(private val activity: Activity) {
    private var dialog: AlertDialog? = null

    fun show(onClose: () -> Unit = {}) {
        dialog = AlertDialog.Builder(activity, ThemeResourceIds.dialogTheme)
            .setMessage(activity.resources.getString(ResourceIds.messageRes))
            .setPositiveButton(android.R.string.ok) { dialog, _ ->
                dialog.dismiss()
                onClose()
            }
            .setCancelable(false)
            .show()
    }

    fun onDestroy() {
        dialog?.dismiss()
    }
}
