package com.gallaza.gallazaSdk.api.ui

import androidx.compose.runtime.Composable

/**
 * The integrator's own composables for the results screens; a screen without one shows the SDK's.
 */
class GallazaComposableViews(
    val identificationSuspectedResultsComposable: (@Composable (viewData: IdentificationSuspectedResultsViewComposeViewData) -> Unit)? = null,
    private val manualReviewingIdentificationResultsStatusWaitingComposable: (@Composable (viewData: GallazaManualReviewingIdentificationResultsStatusWaitingComposeViewData) -> Unit)? = null,
) {
    fun getManualReviewingIdentificationResultsStatusWaitingComposable() =
        manualReviewingIdentificationResultsStatusWaitingComposable
}
