package com.gallaza.gallazaSdk.providerselection.domain.models

/**
 * An identity provider the user can log in with.
 */
class Provider(
    val providerId: String? = null,
    val providerName: String? = null,
    val hasMultiFactorAuthentication: Boolean? = null,
)
