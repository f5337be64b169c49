package com.gallaza.gallazaSdk.nfcreading.domain.models

import androidx.annotation.Keep
import com.squareup.moshi.Json

/** Request model to be serialized as specified by the object to backend in case NFC reading fails. */
@Keep
class NFCReadingFailedRequestModel(
    @Json(name = "authToken")
    val authToken: String? = null,
    @Json(name = "status")
    val status: String? = null
)
