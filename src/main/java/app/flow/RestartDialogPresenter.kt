/*
 * Restart-dialog contract with show and teardown calls; RestartDialogImpl implements it.
 */
package app.flow

interface RestartDialogPresenter {
    fun showRestartDialog()
    fun onDestroy()
}
