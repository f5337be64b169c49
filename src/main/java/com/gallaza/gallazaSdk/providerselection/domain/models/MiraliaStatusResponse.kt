/*
 * Holds the Moshi-mapped status reply, whose only field is the status string.
 */
package com.gallaza.gallazaSdk.providerselection.domain.models

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
internal class MiraliaStatusResponse(
  @Json(name = "status") val status: String,
)
