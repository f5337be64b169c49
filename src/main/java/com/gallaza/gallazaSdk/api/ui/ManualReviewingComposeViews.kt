package com.gallaza.gallazaSdk.api.ui

import androidx.compose.runtime.State
import com.gallaza.gallazaSdk.identificationresults.presentation.state.BackToAccountButtonResources
import com.gallaza.gallazaSdk.identificationresults.presentation.state.ManualIdentificationResultsState

/**
 * The texts and state of the manual review's waiting screen: its titles and descriptions, the
 * review's state and the time left as they change, and the stop-waiting button.
 */
class ManualReviewingIdentificationResultsStatusWaitingComposeViewResources(
    val informationTitle: String,
    val topDescription: String,
    val informationDescription: String,
    val autoCompletedTitle: String,
    val manualCompletedTitle: String,
    val screenState: State<ManualIdentificationResultsState>,
    val timeLeftText: State<String>,
    val backToAccountButtonResources: BackToAccountButtonResources,
)

/**
 * What the waiting screen's composable is given.
 */
class GallazaManualReviewingIdentificationResultsStatusWaitingComposeViewData(
    val gallazaComposeBases: GallazaComposeBases,
    val resources: ManualReviewingIdentificationResultsStatusWaitingComposeViewResources,
)
