/*
 * Holds texts as a two-level string map plus untyped settings; both are nullable and default to
 * null.
 */
package com.gallaza.gallazaSdk.idenfycore.models.documentTypeData

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
class AdditionalStepDTO(
        @field:Json(name = "texts")
        val texts: Map<String, Map<String, String>>? = null,
        @field:Json(name = "settings")
        val settings: Map<String, Any>? = null
)
