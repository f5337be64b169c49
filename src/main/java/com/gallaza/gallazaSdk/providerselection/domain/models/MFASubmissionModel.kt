package com.gallaza.gallazaSdk.providerselection.domain.models

/**
 * The user's answer to an identity provider's second-factor challenge.
 */
class MFASubmissionModel(
    val authToken: String?,
    val password: String?,
    val code: String?,
    val requestId: String?,
)
