package com.gallaza.gallazaSdk.nfcreading.domain.models

/** Data model obtained from backend service to provide key values for NFC reading. */
data class NFCReadingKeyValuesModel(
    val status: NFCKeyValuesResponseStatus?,
    val documentNumber: String?,
    val expiryDate: String?,
    val dateOfBirth: String?
)
