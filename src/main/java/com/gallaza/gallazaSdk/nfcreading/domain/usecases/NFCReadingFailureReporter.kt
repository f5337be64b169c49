/*
 * Reports a failed NFC reading; the caller chooses retryOnError on each call.
 */
package com.gallaza.gallazaSdk.nfcreading.domain.usecases

import com.gallaza.gallazaSdk.nfcreading.domain.models.NFCReadingFailedRequestModel

interface NFCReadingFailureReporter {
    fun reportFailure(failedRequest: NFCReadingFailedRequestModel, retryOnError: Boolean)
}
