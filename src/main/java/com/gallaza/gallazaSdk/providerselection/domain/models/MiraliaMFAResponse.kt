/*
 * Holds the Moshi-mapped reply to an MFA step. Every field is nullable with a null default, so any
 * JSON key that is absent stays null.
 */
package com.gallaza.gallazaSdk.providerselection.domain.models

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
internal class MiraliaMFAResponse(
  @Json(name = "success") val success: Boolean? = null,
  @Json(name = "challenge") val challenge: String? = null,
  @Json(name = "requestId") val requestId: String? = null,
  @Json(name = "metaData") val metaData: Map<String, Any>? = null,
)
