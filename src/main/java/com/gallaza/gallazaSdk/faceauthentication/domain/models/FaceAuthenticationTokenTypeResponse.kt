/*
 * Moshi-mapped response that describes a token's type and method and lists its detection types;
 * each field may be absent and stays null.
 */
package com.gallaza.gallazaSdk.faceauthentication.domain.models

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
class FaceAuthenticationTokenTypeResponse(
    @Json(name = "type")
    var type: String? = null,
    @Json(name = "method")
    var method: String? = null,
    @Json(name = "detectionTypes")
    var detectionTypes: List<String>? = null
)
