package com.gallaza.gallazaSdk.idenfycore.networking.models.requestBodies

/**
 * A request body that carries only the session's token.
 */
data class AuthTokenRequest(val authToken: String)
