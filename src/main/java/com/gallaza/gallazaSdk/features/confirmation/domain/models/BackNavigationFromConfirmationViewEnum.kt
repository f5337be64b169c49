package com.gallaza.gallazaSdk.features.confirmation.domain.models

/**
 * Where back leads from the confirmation screen.
 */
enum class BackNavigationFromConfirmationViewEnum {
    CloseSDK,
    NavigateToCountrySelection,
    NavigateToDocumentSelection,
    NavigateToProviderSelection,
    NavigateToQuestionnaire
}
