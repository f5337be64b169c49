package app.flow

import androidx.appcompat.app.AppCompatActivity
import app.gallaza.flow.GallazaMainViewModel

/**
 * The back and exit actions the flow's screens call on their host: back through the flow (with
 * its restart and close dialogs), the camera session's own back action, leaving the
 * identification, or ending it with its result.
 */
class ScreenBackNavigator(
    private val activity: AppCompatActivity,
    private val gallazaMainViewModel: GallazaMainViewModel,
    private val backPressAction: FlowStep,
    private val cameraSessionBackAction: BackAction,
) {
    fun navigateBack() {
        backPressAction.execute()
    }

    fun goBack() {
        navigateBack()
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
