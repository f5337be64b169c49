package com.gallaza.gallazaSdk.nfcreading.domain.models

/**
 * The "status" of an nfc/init answer by its raw string: the key values are still being read from
 * the document, they are there, or they can't be had.
 */
enum class NFCKeyValuesResponseStatus(val rawValue: String) {
    Processing("PROCESSING"),
    Success("SUCCESS"),
    Failed("FAILED");
}
