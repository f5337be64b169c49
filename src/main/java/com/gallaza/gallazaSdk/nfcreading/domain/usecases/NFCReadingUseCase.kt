/*
 * Base NFC reading step whose execute ignores every input and always returns
 * NFCReadingNotImplemented. The class and both members are open, so a subclass can supply real
 * reading.
 */
package com.gallaza.gallazaSdk.nfcreading.domain.usecases

import android.nfc.tech.IsoDep
import com.gallaza.gallazaSdk.logging.domain.GallazaInternalLoggingHandlerUseCase
import com.gallaza.gallazaSdk.nfcreading.domain.models.NFCReadingKeyValuesModel
import com.gallaza.gallazaSdk.nfcreading.ui.uiviewmodel.NFCReadingResult
import kotlinx.coroutines.CoroutineScope

open class NFCReadingUseCase {

    /**
     * Never read or changed in this class; any use belongs to an override.
     */
    open var retryCount: Int = 0

    open suspend fun execute(
        token: String?,
        isoDep: IsoDep?,
        readingValues: NFCReadingKeyValuesModel?,
        gallazaLoggingHandlerUseCase: GallazaInternalLoggingHandlerUseCase?,
        coroutineScope: CoroutineScope?
    ): NFCReadingResult {
        return NFCReadingResult.NFCReadingNotImplemented
    }
}
