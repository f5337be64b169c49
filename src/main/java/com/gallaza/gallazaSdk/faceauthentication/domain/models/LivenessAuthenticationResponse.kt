/*
 * Moshi-mapped liveness result with matchLevel, success, attempts left and retry flags. Each field
 * is nullable, so callers must handle a value that the response left absent.
 */
package com.gallaza.gallazaSdk.faceauthentication.domain.models

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
class LivenessAuthenticationResponse(
    @Json(name = "matchLevel")
    var matchLevel: Boolean? = null,
    @Json(name = "success")
    var success: Boolean? = null,
    @Json(name = "attemptsLeft")
    var attemptsLeft: Int? = null,
    @Json(name = "canRetry")
    var canRetry: Boolean? = null
)
