package com.gallaza.gallazaSdk.providerselection.domain.models

/**
 * The identity providers offered for the identification.
 */
class ProviderListDTO(val providers: List<Provider>? = null)
