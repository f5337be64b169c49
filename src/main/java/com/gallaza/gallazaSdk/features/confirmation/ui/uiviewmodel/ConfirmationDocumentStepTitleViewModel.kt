package com.gallaza.gallazaSdk.features.confirmation.ui.uiviewmodel

/**
 * The title of one step in the confirmation's step list: a string resource for the known steps, or
 * the text itself for a configured step (and NFC).
 */
sealed class ConfirmationDocumentStepTitleViewModel {
    class TitleIntProvided(val title: Int) : ConfirmationDocumentStepTitleViewModel()

    class TitleStringProvided(val title: String) : ConfirmationDocumentStepTitleViewModel()
}
