/*
 * Stops liveness by cancelling the FaceTec session, clearing the ID check state and dismissing the
 * loading dialog. It then advances the current document past its matching steps and navigates on.
 */
package app.liveness2

import app.gallaza.flow.GallazaMainViewModel
import com.gallaza.gallazaSdk.idenfycore.models.documentTypeData.Step
import documents.DocumentStep

class LivenessStopHandlerImpl(
    private val viewModel: GallazaMainViewModel,
    private val alertUseCase: LoadingDialogController
) : LivenessStopHandler {

    override fun onStopRequested() {
        viewModel.diProvider.faceTecSessionHandler().cancel()
        viewModel.diProvider.idCheckStateHolder().clear()
        alertUseCase.getDialog()?.dismiss()
        dismissSteps()
    }

    // Advances once for every simple step other than NFC and Miralia, then moves on
    private fun dismissSteps() {
        // Throws NullPointerException if there is no current document. Only the count of matching
        // steps matters, since each one triggers one advance regardless of which step it is.
        val documentStore = viewModel.currentDocumentStore.getCurrentDocument()!!
        documentStore.combinedSteps
            .filter { it.getName() != Step.NFC.jsonName && it.getName() != Step.MIRALIA.jsonName }
            .filterIsInstance<DocumentStep.SimpleStep>()
            .forEach { _ ->
                documentStore.advance()
            }
        viewModel.navigate()
    }
}
