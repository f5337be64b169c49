/*
 * Moshi-mapped response that holds an issued token and string-keyed logs; both fields are nullable
 * with null defaults.
 */
package com.gallaza.gallazaSdk.faceauthentication.domain.models

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
class FaceAuthToken(
    @Json(name = "token")
    var token: String? = null,
    @Json(name = "logs")
    var logs: Map<String, String>? = null
)
