package com.gallaza.gallazaSdk.api.ui

/**
 * The suspected screen's button: none, or a continue button with its title and action.
 */
sealed class SuspectedResultsButton {
    object SuspectedResultsButtonHidden : SuspectedResultsButton()

    class SuspectedResultsButtonVisible(
        val continueTitle: String,
        val primaryButtonClick: () -> Unit,
    ) : SuspectedResultsButton()
}

class SuspectedResultsButtonResources(val suspectedResultsButton: SuspectedResultsButton)

/**
 * The suspected screen's description, ending with the support address, which can be tapped.
 */
class SuspectedResultsDescriptionResources(
    val descriptionText: String,
    val supportEmail: String,
    val emailClicked: () -> Unit,
)

class IdentificationSuspectedResultsViewResources(
    val titleText: String,
    val descriptionResources: SuspectedResultsDescriptionResources,
    val suspectedResultsButtonResources: SuspectedResultsButtonResources,
)

/**
 * What the suspected screen's composable is given.
 */
class IdentificationSuspectedResultsViewComposeViewData(
    val gallazaComposeBases: GallazaComposeBases,
    val resources: IdentificationSuspectedResultsViewResources,
)
