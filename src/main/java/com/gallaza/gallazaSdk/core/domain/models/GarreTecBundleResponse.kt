package com.gallaza.gallazaSdk.core.domain.models

/**
 * Whether a smart-engine bundle exists for the country, and where to download it.
 */
class GarreTecBundleResponse(
    val exists: Boolean? = null,
    val url: String? = null,
)
