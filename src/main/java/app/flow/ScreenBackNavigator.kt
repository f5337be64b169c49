package app.flow

import androidx.appcompat.app.AppCompatActivity
import app.gallaza.flow.GallazaMainViewModel

/**
 * The back and exit actions the flow's screens call on their host: back through the flow (with
 * its restart and close dialogs), back from its first screen, the camera session's own back
 * action, leaving the identification, or ending it with its result.
 */
class ScreenBackNavigator(
    private val activity: AppCompatActivity,
    private val gallazaMainViewModel: GallazaMainViewModel,
    private val backPressAction: FlowStep,
    private val cameraSessionBackAction: BackAction,
    private val closeDialog: CloseDialogPresenter,
) {
    fun navigateBack() {
        backPressAction.execute()
    }

    /** Back from the flow's first screen: asks whether to leave the identification. */
    fun goBack() {
        closeDialog.show()
    }

    fun exit() {
        navigateBack()
    }

    fun handleBackAction() {
        cameraSessionBackAction.handleBack()
    }

    /** Leaves the identification: it is cancelled and its result goes back to the caller. */
    fun closeSdk() {
        gallazaMainViewModel.closeSdk()
    }

    /** Ends the flow: the identification's result goes back to the caller. */
    fun finishFlow() {
        gallazaMainViewModel.callbacksHandlingUseCase.dispatch()
    }

    fun navigateNext() {
        finishFlow()
    }
}
