package com.gallaza.gallazaSdk.nfcreading.domain.models

/** To be used as request model property value for NFCReadingFailedRequestModel, to indicate reason for failure on NFC reading. */
enum class NFCReadingFailedStatus(val rawValue: String) {
    /**
     * Changing a rawValue changes the status string sent in failure requests.
     */
    ReadingFailed("NFC_FAILED"),
    Timeout("NFC_TIMEOUT"),
    InitFailed("NFC_INIT_FAILED");
}
