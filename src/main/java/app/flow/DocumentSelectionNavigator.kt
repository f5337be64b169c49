/*
 * Runs the status check, then resets the camera session only if the results store exists and
 * reports that document selection was not skipped; a null store skips the reset.
 */
package app.flow

import app.gallaza.flow.GallazaMainViewModel

class DocumentSelectionNavigator(
        private val gallazaMainViewModel: GallazaMainViewModel,
        private val navigateToDocumentSelectionViewUseCase: IdentificationStatusChecker
) : RestartStep {

    override fun execute() {
        navigateToDocumentSelectionViewUseCase.check()

        if (gallazaMainViewModel.identificationResultsStore?.isDocumentSelectionSkipped() == false) {
            gallazaMainViewModel.resetCameraSession()
        }
    }
}
