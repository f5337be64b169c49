package com.gallaza.gallazaSdk.providerselection.domain.models

/**
 * The provider accepted the login and no further challenge is pending.
 */
object MiraliaLoggedIn : MiraliaLoginResponse()
