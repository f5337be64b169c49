/*
 * Sets up, but does not create, an SDK question dialog in the SDK's dialog theme.
 * AlertDialogFactory can then turn the builder into a dialog that only its two buttons can close.
 */
package dialogs

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import app.ids.ThemeResourceIds

/**
 * A question dialog of the SDK: title, message, and the negative and positive answers.
 */
object AlertDialogBuilderFactory {
    /**
     * The four Int parameters are string resource ids. Each listener receives the dialog and the
     * id of the button that was clicked.
     */
    fun create(
        context: Context,
        title: Int,
        message: Int,
        negativeButton: Int,
        positiveButton: Int,
        negativeListener: (DialogInterface, Int) -> Unit,
        positiveListener: (DialogInterface, Int) -> Unit,
    ): AlertDialog.Builder = AlertDialog.Builder(context, ThemeResourceIds.dialogTheme)
        .setTitle(title)
        .setMessage(message)
        .setNegativeButton(negativeButton, negativeListener)
        .setPositiveButton(positiveButton, positiveListener)
}
