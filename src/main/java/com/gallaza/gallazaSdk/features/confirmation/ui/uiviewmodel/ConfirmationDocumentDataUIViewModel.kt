package com.gallaza.gallazaSdk.features.confirmation.ui.uiviewmodel

/**
 * What the confirmation screen shows for the chosen document: its icon, its title string and the
 * titles of its steps.
 */
class ConfirmationDocumentDataUIViewModel(
    val documentImageRes: Int,
    val stepTitleRes: Int,
    val stepListRes: List<ConfirmationDocumentStepTitleViewModel>,
)
