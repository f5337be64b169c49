package com.gallaza.gallazaSdk.nfcreading.data.models

import androidx.annotation.Keep
import com.squareup.moshi.Json

/** DTO model for request result from backend to provide key values for NFC reading. */
@Keep
class NFCReadingKeyValuesModelDTO(
    @Json(name = "status")
    private val status: String? = null,
    @Json(name = "keyValues")
    private val keyValues: Map<String, String>? = null
) {

    /**
     * Null when the response carries no status field; compare against NFCKeyValuesResponseStatus
     * raw values.
     */
    fun getStatus(): String? {
        return status
    }

    /**
     * Null when the response has no keyValues field, so callers must handle a missing map.
     */
    fun getKeyValues(): Map<String, String>? {
        return keyValues
    }
}
