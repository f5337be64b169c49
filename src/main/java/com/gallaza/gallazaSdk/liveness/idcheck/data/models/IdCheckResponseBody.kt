package com.gallaza.gallazaSdk.liveness.idcheck.data.models

/**
 * The backend's answer to an ID scan: whether it was processed and the blob the liveness SDK goes
 * on with.
 */
class IdCheckResponseBody(
    val wasProcessed: Boolean? = null,
    val scanResultBlob: String? = null,
)
