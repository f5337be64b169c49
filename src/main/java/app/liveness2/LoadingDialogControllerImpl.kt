/*
 * Builds and shows a non-cancelable loading dialog from the id_check_loading_v2 layout and keeps a
 * reference to it.
 */
package app.liveness2

import android.view.LayoutInflater
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.ids.LayoutRes
import app.ids.ThemeResourceIds

class LoadingDialogControllerImpl(
    private val activity: AppCompatActivity,
    private val layoutInflater: LayoutInflater
) : LoadingDialogController {

    private var dialog: AlertDialog? = null

    override fun getDialog(): AlertDialog? = dialog

    fun setDialog(dialog: AlertDialog?) {
        this.dialog = dialog
    }

    override fun show() {
        // Returns early while a dialog is showing, so repeated calls don't stack dialogs;
        // otherwise a new dialog replaces the stored one.
        if (dialog?.isShowing() == true) return
        val alertBuilder =
            AlertDialog.Builder(activity, ThemeResourceIds.IdCheckLoadingDialog)
        val dialogView = layoutInflater.inflate(LayoutRes.id_check_loading_v2, null)
        alertBuilder.setView(dialogView)
        setDialog(alertBuilder.create())
        dialog?.setCancelable(false)
        dialog?.show()
    }

    /**
     * Dismisses but keeps the reference, so getDialog still returns it afterwards.
     */
    override fun onDestroy() {
        dialog?.dismiss()
    }
}
