package steps

import com.gallaza.gallazaSdk.identificationresults.presentation.state.IdentificationResultsStepStateEnum

/**
 * One row of the results screen's step list: the step's name and title, its state and the icon
 * shown for that state, and the divider drawn between rows.
 */
class DocumentStep(
    val name: String,
    val title: StepTitle,
    var iconResId: Int,
    val dividerResId: Int,
    var state: IdentificationResultsStepStateEnum = IdentificationResultsStepStateEnum.LOADING,
)
