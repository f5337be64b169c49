/*
 * Single no-argument action contract; ErrorDialogPresenter implements it.
 */
package app.flow

interface ErrorStep {
    fun execute()
}
