package app.flow

/**
 * Asks the user whether to leave the flow.
 */
interface CloseDialogPresenter {
    fun show()
}
