/*
 * Shows a confirmation dialog for leaving face authentication. Its negative button just closes the
 * dialog. Its positive button asks the host FaceAuthenticationActivity's result delivery to cancel
 * the session, which then finishes the activity with an EXIT result.
 */
package face.auth

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.flow.CloseDialogPresenter
import app.ids.ResourceIds
import com.gallaza.gallazaSdk.faceauthentication.view.FaceAuthenticationActivity
import dialogs.AlertDialogBuilderFactory
import dialogs.AlertDialogFactory
import dialogs.applyDialogStyle

internal class CloseAppDialogController(
    private val activity: AppCompatActivity
) : CloseDialogPresenter {

    /**
     * Set only by show, so reading it before the dialog is first shown throws.
     */
    lateinit var closeAppAlertDialog: AlertDialog

    override fun show() {
        // The negative button's text and action come first, then the positive button's.
        val dialogConfig = AlertDialogBuilderFactory.create(
            activity,
            ResourceIds.closeAppTitle,
            ResourceIds.closeAppMessage,
            ResourceIds.closeAppNegativeButton,
            ResourceIds.closeAppPositiveButton,
            dismiss,
            exitAction
        )
        // Each call builds a new dialog and overwrites closeAppAlertDialog, so the field holds
        // only the most recently shown one.
        closeAppAlertDialog = AlertDialogFactory.create(dialogConfig)
        closeAppAlertDialog.show()
        // Styling is applied only after show has run.
        applyDialogStyle(closeAppAlertDialog, activity)
    }

    /**
     * Although declared below show, this and exitAction are set while the object is being
     * constructed, so they are ready before show can be called.
     */
    val dismiss = { dialog: DialogInterface, _: Int ->
        dialog.dismiss()
    }

    /**
     * The cast throws ClassCastException unless the controller was built with a
     * FaceAuthenticationActivity.
     */
    val exitAction = { _: DialogInterface, _: Int ->
        (activity as FaceAuthenticationActivity).faceAuthenticationResultDelivery.observeAuthToken()
    }

}
