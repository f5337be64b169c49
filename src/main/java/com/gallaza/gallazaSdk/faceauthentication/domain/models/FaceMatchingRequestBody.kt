/*
 * Moshi-serialized face matching request that carries a photo string and a bundle string, both
 * null by default.
 */
package com.gallaza.gallazaSdk.faceauthentication.domain.models

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
class FaceMatchingRequestBody(
    @Json(name = "photo")
    var photo: String? = null,
    @Json(name = "bundle")
    var bundle: String? = null
)
