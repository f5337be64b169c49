/*
 * Moshi-mapped holder for a country record that carries only a nullable code.
 */
package com.gallaza.gallazaSdk.countriesselection.domain.model

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
class CountryDTO(
    @Json(name = "code")
    var code: String? = null
)
