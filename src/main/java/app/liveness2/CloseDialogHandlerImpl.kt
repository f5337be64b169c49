/*
 * Shows a dialog asking whether to close the SDK activity. One listener only dismisses the dialog,
 * while the other dismisses it and then closes the SDK through the main view model.
 */
package app.liveness2

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import app.flow.CloseDialogPresenter
import app.flow.ResultScreenHandler
import app.ids.ResourceIds
import com.gallaza.gallazaSdk.core.presentation.view.BaseSdkActivity
import dialogs.AlertDialogBuilderFactory
import dialogs.AlertDialogFactory
import dialogs.applyDialogStyle
import me.DialogPresenter

/**
 * Asks whether to leave the identification. Leaving cancels it (identification/cancel) and hands
 * its result back to the caller; staying keeps the user on the screen.
 */
class CloseDialogHandlerImpl(
    private val activity: BaseSdkActivity,
    private val resultScreenHandler: ResultScreenHandler,
    private val dialogPresenter: DialogPresenter,
) : CloseDialogPresenter {
    /**
     * Holds the last dialog built, which is checked so that a second call doesn't stack another
     * dialog on top.
     */
    private var dialog: AlertDialog? = null

    private val stay: (DialogInterface, Int) -> Unit = { dialogInterface, _ -> dialogInterface.dismiss() }

    /**
     * The dialog is dismissed first, and then the SDK is closed through the activity's main view
     * model.
     */
    private val leave: (DialogInterface, Int) -> Unit = { dialogInterface, _ ->
        dialogInterface.dismiss()
        activity.mainViewModel.closeSdk()
    }

    override fun show() {
        // A null or hidden dialog lets the method continue; only a dialog that is still showing
        // stops a rebuild.
        if (dialog?.isShowing == true) return
        dialog = AlertDialogFactory.create(
            AlertDialogBuilderFactory.create(
                activity,
                ResourceIds.closeDialogTitle,
                ResourceIds.closeDialogMessage,
                ResourceIds.closeDialogNegativeButton,
                ResourceIds.closeDialogPositiveButton,
                stay,
                leave
            )
        )
        dialog?.show()
        // Styling runs after show(), once AlertDialog has created its views and buttons.
        dialog?.let { applyDialogStyle(it, activity) }
    }
}
