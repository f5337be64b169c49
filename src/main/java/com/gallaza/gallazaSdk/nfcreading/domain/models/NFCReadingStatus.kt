package com.gallaza.gallazaSdk.nfcreading.domain.models

/**
 * Key-fetch states come before reading states, and a mismatch has its own constant apart from
 * NFCReadingError.
 */
enum class NFCReadingStatus {

    // Sdk is loading request to get key values for NFC reading
    LoadingForKey,

    // Key values have been received
    KeyHasBeenReceived,

    // Key values for NFC reading could not be received
    KeyCouldNotBeReceived,

    // Started reading NFC tag
    NFCReadingStarted,

    // Process of reading NFC tag is finished
    NFCReadingFinished,

    // Error has occurred on NFC reading
    NFCReadingError,

    // NFC reading resulted in a mismatch
    NFCReadingMissMatch
}
