package com.gallaza.gallazaSdk.providerselection.domain.models

/**
 * The user's login to an identity provider.
 */
class ProviderCredentials(
    val authToken: String?,
    val username: String?,
    val password: String?,
    val providerId: String?,
)
