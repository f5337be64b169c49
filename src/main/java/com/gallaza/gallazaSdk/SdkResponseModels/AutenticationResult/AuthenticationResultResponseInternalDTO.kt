package com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult

/**
 * The backend's answer to identification/get/result, mapped to AuthenticationResultResponseInternal.
 */
class AuthenticationResultResponseInternalDTO(
    val processingStatus: String? = null,
    val identificationStatus: String? = null,
    val attemptsLeft: String? = null,
    val retakeSteps: RetakeSteps? = null,
    val nfcFailed: Boolean? = null,
    val nfcRetry: Boolean? = null,
    val manualReviewed: Boolean? = null,
    val mrzFound: Boolean? = null,
    val miraliaStatus: String? = null,
    val willBeManuallyReviewed: Boolean? = null,
    val errorMessage: ErrorMessage? = null,
)
