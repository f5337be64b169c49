package db

import androidx.appcompat.app.AlertDialog

/**
 * Creates dialogs from the builders of DialogBuilders.
 */
object DialogFactory {
    fun create(builder: AlertDialog.Builder): AlertDialog = builder.create()
}
