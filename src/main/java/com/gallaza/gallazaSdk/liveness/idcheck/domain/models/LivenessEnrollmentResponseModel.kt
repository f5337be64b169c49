package com.gallaza.gallazaSdk.liveness.idcheck.domain.models

/**
 * The backend's answer to a liveness scan: whether it was processed and passed, and the blob the
 * liveness SDK goes on with.
 */
class LivenessEnrollmentResponseModel(
    val success: Boolean? = null,
    val wasProcessed: Boolean? = null,
    val scanResultBlob: String? = null,
)
