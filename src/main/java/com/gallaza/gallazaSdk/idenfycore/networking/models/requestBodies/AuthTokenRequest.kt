package com.gallaza.gallazaSdk.idenfycore.networking.models.requestBodies

/**
 * The body of the requests that need only the identification's auth token.
 */
class AuthTokenRequest(val authToken: String)
