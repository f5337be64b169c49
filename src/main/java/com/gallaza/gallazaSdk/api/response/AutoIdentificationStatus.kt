package com.gallaza.gallazaSdk.api.response

/**
 * The outcome of the automatic identification, as handed to the integrator.
 */
enum class AutoIdentificationStatus {
    APPROVED,
    FAILED,
    UNVERIFIED
}
