package com.gallaza.gallazaSdk.liveness.data.models

/**
 * The liveness SDK's licence for the app: key, app id and expiry date.
 */
class LivelinessLicenseDTO(
    val expiryDate: String? = null,
    val key: String? = null,
    val appId: String? = null,
)
