package com.gallaza.gallazaSdk.providerselection.domain.models

/**
 * The provider refused the login or its second factor.
 */
object MiraliaMFAError : MiraliaLoginResponse()
