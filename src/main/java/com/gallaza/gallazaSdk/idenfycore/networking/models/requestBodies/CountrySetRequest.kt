package com.gallaza.gallazaSdk.idenfycore.networking.models.requestBodies

/**
 * Sets the issuing country of the identification's document.
 */
class CountrySetRequest(val country: String, val authToken: String)
