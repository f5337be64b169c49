package com.gallaza.gallazaSdk.identificationresults.data.models

/**
 * Where the manual review stands inside the SDK: not used, waiting, or its outcome.
 */
enum class InternalManualIdentificationStatus {
    INACTIVE,
    WAITING,
    APPROVED,
    SUSPECTED,
    FAILED
}
