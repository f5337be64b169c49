/*
 * Ties a loading dialog to an activity: bindActivity subscribes to the close-event LiveData under
 * that activity's lifecycle, and onDestroy cancels the dialog. The loadingDialog field is the only
 * state these two calls share.
 */
package app.flow

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.gallaza.flow.GallazaMainViewModel
import app.ids.LayoutRes
import app.ids.ThemeResourceIds
import exit.ExitState

/**
 * Shows a non-cancelable loading dialog when the close event carries ExitState.Empty; every other
 * state is ignored.
 */
internal class GallazaLoadingDialog(private val gallazaMainViewModel: GallazaMainViewModel) : ActivityLifecycleHandler {
    /**
     * Null until the first Empty close event; each such event replaces it with a newly built
     * dialog.
     */
    var loadingDialog: AlertDialog? = null

    override fun bindActivity(activity: AppCompatActivity) {
        gallazaMainViewModel.closeEventLiveData.observe(activity) { showDialog(activity, it) }
    }

    private fun showDialog(activity: AppCompatActivity, state: ExitState) {
        if (state == ExitState.Empty) {
            showLoadingDialog(activity)
        }
    }

    private fun showLoadingDialog(activity: AppCompatActivity) {
        val dialogBuilder = AlertDialog.Builder(activity, ThemeResourceIds.loadingDialogTheme)
        dialogBuilder.setView(activity.layoutInflater.inflate(LayoutRes.loadingDialog, null))
        loadingDialog = dialogBuilder.create()
        // Non-cancelable, so back press or an outside touch cannot dismiss it; it stays until
        // onDestroy cancels it.
        loadingDialog?.setCancelable(false)
        loadingDialog?.show()
    }

    override fun onDestroy() {
        loadingDialog?.cancel()
    }
}
