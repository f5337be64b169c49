package dialogs

import androidx.appcompat.app.AlertDialog

/**
 * Builds the dialog; the user answers it, so it can't be dismissed otherwise.
 */
object AlertDialogFactory {
    fun create(builder: AlertDialog.Builder): AlertDialog = builder.setCancelable(false).create()
}
