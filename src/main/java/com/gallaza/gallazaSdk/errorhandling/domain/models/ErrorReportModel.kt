/*
 * Moshi-serialized payload that pairs an auth token with string-keyed log entries; both fields
 * default to null.
 */
package com.gallaza.gallazaSdk.errorhandling.domain.models

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
class ErrorReportModel(
    @Json(name = "authToken")
    var authToken: String? = null,
    @Json(name = "logs")
    var logs: Map<String, String>? = null
)
