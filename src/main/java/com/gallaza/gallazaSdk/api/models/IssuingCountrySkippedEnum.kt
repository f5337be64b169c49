package com.gallaza.gallazaSdk.api.models

/**
 * Whether the issuing-country screen was skipped.
 */
enum class IssuingCountrySkippedEnum {
    IssuingCountrySkipped,
    IssuingCountryNotSkipped
}
