package com.gallaza.gallazaSdk.di

import com.gallaza.gallazaSdk.nfcreading.domain.usecases.NFCReadingUseCase

/**
 * What NFCDIProviderInjector hands out while no NFC reading module has installed its own
 * provider: a reading use case that answers NFCReadingNotImplemented. A module subclasses it and
 * sets NFCDIProviderInjector.nfcDIProvider.
 */
open class NFCDIProvider {
    open fun getNfcReadingUseCase(): NFCReadingUseCase {
        return NFCReadingUseCase()
    }

    open fun providerNFCReadingUseCase(): NFCReadingUseCase {
        return getNfcReadingUseCase()
    }
}
