/*
 * Shows a two-button restart confirmation built from resource ids through the dialog factories,
 * and dismisses it in onDestroy. The negative button only closes the dialog; the positive button
 * runs the restart use case before closing it.
 */
package app.flow

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.ids.ResourceIds
import dialogs.AlertDialogBuilderFactory
import dialogs.AlertDialogFactory
import dialogs.applyDialogStyle

class RestartDialogImpl(
    private val activity: AppCompatActivity,
    private val restartAndNavigateToIdentificationSessionInitialViewUseCase: RestartAndNavigateUseCase
) : RestartDialogPresenter {
    /**
     * Null until the first showRestartDialog call; kept so onDestroy can dismiss it.
     */
    var dialog: AlertDialog? = null

    val dismissClickListener: (DialogInterface, Int) -> Unit = { dialogInterface, _ ->
        dialogInterface.dismiss()
    }

    /**
     * Runs the restart use case first, then dismisses through the interface passed to the click.
     */
    val restartClickListener: (DialogInterface, Int) -> Unit = { dialogInterface, _ ->
        restartAndNavigateToIdentificationSessionInitialViewUseCase.execute()
        dialogInterface.dismiss()
    }

    override fun showRestartDialog() {
        dialog = AlertDialogFactory.create(
            AlertDialogBuilderFactory.create(
                activity,
                ResourceIds.restartDialogTitle,
                ResourceIds.restartDialogMessage,
                ResourceIds.restartDialogNegativeButton,
                ResourceIds.restartDialogPositiveButton,
                dismissClickListener,
                restartClickListener
            )
        )

        dialog?.show()
        dialog?.let { applyDialogStyle(it, activity) }
    }

    override fun onDestroy() {
        dialog?.dismiss()
    }
}
