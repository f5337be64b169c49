/*
 * Implements UploadObserver. Of its four dependencies, only the shared view model is used, and
 * only by reset.
 */
package app.liveness

import androidx.appcompat.app.AppCompatActivity
import app.gallaza.flow.GallazaMainViewModel
import faceauth.viewmodel.UploadManager
import gallaza.zoom.liveness.SharedFlowViewModel

/**
 * Resetting drops the result the shared view model still holds.
 */
class UploadObserverImpl(
    private val activity: AppCompatActivity,
    private val gallazaMainViewModel: GallazaMainViewModel,
    private val uploadManager: UploadManager,
    private val sharedViewModel: SharedFlowViewModel,
) : UploadObserver {
    override fun reset() {
        // Only the pending result is cleared; the main view model and the upload manager are left
        // untouched.
        sharedViewModel.clearPendingResult()
    }
}
