/*
 * Moshi-serialized request body for a face authentication call, carrying a token, a session token,
 * a face scan, audit trail strings and a low-quality audit image. Every field is nullable and
 * defaults to null.
 */
package com.gallaza.gallazaSdk.faceauthentication.domain.models

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
class FaceAuthenticationRequestBody(
    @Json(name = "token")
    var token: String? = null,
    @Json(name = "sessionToken")
    var sessionToken: String? = null,
    @Json(name = "faceScan")
    var faceScan: String? = null,
    @Json(name = "auditTrail")
    var auditTrail: Array<String>? = null,
    @Json(name = "lowQualityAuditTrailImage")
    var lowQualityAuditTrailImage: String? = null
)
