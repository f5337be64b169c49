package app.liveness2

import androidx.appcompat.app.AppCompatActivity
import app.gallaza.flow.GallazaMainViewModel

/**
 * Resetting turns the liveness camera off, closing its dialogs with it.
 */
class LivenessDialogHandlerImpl(
    private val activity: AppCompatActivity,
    private val gallazaMainViewModel: GallazaMainViewModel,
    private val dialogFactory: DialogFactory,
) : LivenessDialogHandler {
    override fun reset() {
        gallazaMainViewModel.setLivenessCameraEnabled(false)
    }
}
