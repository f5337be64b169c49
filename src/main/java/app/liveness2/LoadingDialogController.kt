/*
 * Owns a loading dialog that can be shown, read and dismissed.
 */
package app.liveness2

import androidx.appcompat.app.AlertDialog

interface LoadingDialogController {
    fun getDialog(): AlertDialog?
    fun show()
    fun onDestroy()
}
