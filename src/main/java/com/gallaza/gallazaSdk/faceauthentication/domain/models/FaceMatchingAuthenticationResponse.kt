/*
 * Moshi-mapped result of face matching, holding overall and liveness success, attempts left,
 * whether a retry is allowed, and a status string. Missing fields stay null rather than false or
 * zero.
 */
package com.gallaza.gallazaSdk.faceauthentication.domain.models

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
class FaceMatchingAuthenticationResponse(
    @Json(name = "success")
    var success: Boolean? = null,
    @Json(name = "livenessSuccess")
    var livenessSuccess: Boolean? = null,
    @Json(name = "attemptsLeft")
    var attemptsLeft: Int? = null,
    @Json(name = "canRetry")
    var canRetry: Boolean? = null,
    @Json(name = "faceMatchingStatus")
    var faceMatchingStatus: String? = null
)
