/*
 * Passes a received flow to the main view model, either at once or after a 300 ms delay on the
 * main looper, depending on a session flag.
 */
package flow

import android.os.Handler
import android.os.Looper
import cropping.CameraCroppingViewModel
import documents.IdentificationFlow
import app.session4.SessionState
import app.gallaza.flow.GallazaMainViewModel

internal class DocumentCallbackImpl(
    private val gallazaMainViewModel: GallazaMainViewModel,
    private val cameraCroppingViewModel: CameraCroppingViewModel
) : DocumentCallback {

    override fun onDocument(document: IdentificationFlow) {
        // The !! throws if the view model has no results store yet.
        val sessionState: SessionState = gallazaMainViewModel.identificationResultsStore!!
        if (sessionState.isUseZoomIdCheck()) {
            gallazaMainViewModel.setCurrentDocument(document)
        } else {
            // Only this delayed path also clears the cropping result, right after setting the
            // document. The posted lambda holds both view models until it runs.
            Handler(Looper.getMainLooper()).postDelayed(
                { applyDocumentDelayed(document) },
                300
            )
        }
    }

    private fun applyDocumentDelayed(document: IdentificationFlow) {
        gallazaMainViewModel.setCurrentDocument(document)
        cameraCroppingViewModel.clearResult()
    }
}
