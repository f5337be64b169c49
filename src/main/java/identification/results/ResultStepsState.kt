/*
 * A sealed pair of result states, both wrapping a DocumentStep list. Only the subtype tells them
 * apart.
 */
package identification.results

import steps.DocumentStep

sealed class ResultStepsState {
    data class ResultDefaultIdentificationResultsStep(val data: List<DocumentStep>) : ResultStepsState()
    data class ResultAvailableIdentificationResultsStep(val data: List<DocumentStep>) : ResultStepsState()
}
