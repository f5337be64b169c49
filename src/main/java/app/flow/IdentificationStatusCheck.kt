/*
 * Chooses the step after identification results. If document selection was skipped, the first
 * available document type becomes current, so that list must not be empty. Otherwise a retake
 * event is posted, and with no results store nothing happens.
 */
package app.flow

import app.gallaza.flow.GallazaMainViewModel
import app.lifecycle.ConsumableEvent

class IdentificationStatusCheck(
    private val gallazaMainViewModel: GallazaMainViewModel
) : IdentificationStatusChecker {
    override fun check() {
        when (gallazaMainViewModel.identificationResultsStore?.isDocumentSelectionSkipped()) {
            true -> {
                gallazaMainViewModel.setCurrentDocument(
                    gallazaMainViewModel.identificationResultsStore!!.availableDocumentsTypes[0]
                )
            }

            false -> {
                gallazaMainViewModel.retakeLiveData.value = ConsumableEvent(true)
            }

            null -> Unit
        }
    }
}
