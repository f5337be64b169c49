package com.gallaza.gallazaSdk.navigation.domain.models

/**
 * Where the flow goes when the issuing country screen may be skipped.
 */
enum class CountrySkippingNavigationEnum {
    NavigateToCountrySelection,
    NavigateToDocumentSelection,
    NavigateToCameraForAnalyzation
}
