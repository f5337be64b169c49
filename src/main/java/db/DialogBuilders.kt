package db

import android.content.Context
import android.content.DialogInterface
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import app.ids.ThemeResourceIds

/**
 * Builders of the SDK's standard dialogs.
 */
object DialogBuilders {
    /** A non-cancelable question with a positive and a negative answer. */
    fun confirmationDialog(
        context: Context,
        @StringRes title: Int,
        @StringRes message: Int,
        @StringRes positive: Int,
        @StringRes negative: Int,
        onPositive: (DialogInterface, Int) -> Unit,
        onNegative: (DialogInterface, Int) -> Unit,
    ): AlertDialog.Builder = AlertDialog.Builder(context, ThemeResourceIds.dialogTheme)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(positive, onPositive)
        .setNegativeButton(negative, onNegative)
        .setCancelable(false)
}
