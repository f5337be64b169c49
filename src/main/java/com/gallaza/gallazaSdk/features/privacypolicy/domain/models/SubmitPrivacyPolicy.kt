/*
 * Moshi-serialized body pairing a privacy-policy locale with whether that policy was submitted;
 * neither field is nullable.
 */
package com.gallaza.gallazaSdk.features.privacypolicy.domain.models

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
class SubmitPrivacyPolicy(
        @field:Json(name = "privacyPolicyLocale")
        val privacyPolicyLocale: String,
        @field:Json(name = "privacyPolicySubmitted")
        val privacyPolicySubmitted: Boolean
)
