package com.gallaza.gallazaSdk.api.response

/**
 * The outcome of the manual review, as handed to the integrator.
 */
enum class ManualIdentificationStatus {
    APPROVED,
    FAILED,
    WAITING,
    INACTIVE
}
