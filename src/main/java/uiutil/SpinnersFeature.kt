package uiutil

import androidx.recyclerview.widget.RecyclerView
import app.ids.ResourceIds
import app.results2.ResultStepsAdapter
import com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult.AuthenticationResultResponseInternal
import com.gallaza.gallazaSdk.core.domain.models.GallazaProcessingStatus
import com.gallaza.gallazaSdk.identificationresults.presentation.state.IdentificationResultsStepStateEnum
import identification.viewmodel.IdentificationResultsViewModel
import steps.DocumentStep

/**
 * The step list's spinners on the results screen: every step spins while the identification is
 * processed; once its result is in, the steps it asks to retake turn to errors and the others to
 * passed, and the list scrolls to the first step to retake.
 */
internal class SpinnersFeature(
    private val steps: List<DocumentStep>,
    private val resultViewModel: IdentificationResultsViewModel,
    private val adapter: ResultStepsAdapter,
    private val recyclerView: RecyclerView,
) {
    fun showProcessingStatus(response: AuthenticationResultResponseInternal, processingStatus: GallazaProcessingStatus) {
        // Steps left from an earlier result spin again while the new one is processed.
        if (resultViewModel.isProcessingFinished() || steps.all { it.state == IdentificationResultsStepStateEnum.LOADING }) return
        steps.forEach { setState(it, IdentificationResultsStepStateEnum.LOADING) }
        adapter.setSteps(steps, false)
    }

    fun showResponse(response: AuthenticationResultResponseInternal) {
        val retake = response.retakeSteps.steps
        steps.forEach {
            setState(it, if (it.name in retake) IdentificationResultsStepStateEnum.ERROR else IdentificationResultsStepStateEnum.SUCCESS)
        }
        adapter.setSteps(steps, true)
        val firstError = steps.indexOfFirst { it.state == IdentificationResultsStepStateEnum.ERROR }
        if (firstError >= 0) recyclerView.scrollToPosition(firstError)
    }

    /** An error ends the processing: the steps still spinning stop as not passed. */
    fun stopSpinners() {
        steps.filter { it.state == IdentificationResultsStepStateEnum.LOADING }
            .forEach { setState(it, IdentificationResultsStepStateEnum.ERROR) }
        adapter.setSteps(steps, true)
    }

    private fun setState(step: DocumentStep, state: IdentificationResultsStepStateEnum) {
        step.state = state
        step.iconResId = when (state) {
            IdentificationResultsStepStateEnum.LOADING -> ResourceIds.resultsStepLoadingIcon
            IdentificationResultsStepStateEnum.SUCCESS -> ResourceIds.resultsStepSuccessIcon
            IdentificationResultsStepStateEnum.ERROR -> ResourceIds.resultsStepErrorIcon
        }
    }
}
