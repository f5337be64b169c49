package com.gallaza.gallazaSdk.idenfycore.networking.models.responseBodies

/**
 * Where to send the user once the identification is over, and whether it succeeded.
 */
class URLResponse(
    var redirectUrl: String? = null,
    var success: Boolean? = null,
)
