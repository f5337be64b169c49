package dialogs

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import app.ids.ColorRes

/**
 * Gives a shown dialog's answer buttons the SDK's link colour.
 */
fun applyDialogStyle(dialog: AlertDialog, context: Context) {
    val color = ContextCompat.getColor(context, ColorRes.linkColor)
    dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.setTextColor(color)
    dialog.getButton(DialogInterface.BUTTON_NEGATIVE)?.setTextColor(color)
}
