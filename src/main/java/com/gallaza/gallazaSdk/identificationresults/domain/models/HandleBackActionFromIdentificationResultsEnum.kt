package com.gallaza.gallazaSdk.identificationresults.domain.models

/**
 * Where back leads from the identification results.
 */
enum class HandleBackActionFromIdentificationResultsEnum {
    NavigateToCameraSession,
    NavigateToCountrySelection,
    NavigateToDocumentSelection
}
