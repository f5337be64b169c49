package app.nfc2

import com.gallaza.gallazaSdk.di.NFCDIProvider
import com.gallaza.gallazaSdk.nfcreading.domain.usecases.NFCReadingUseCase

class NfcDiProvider : NFCDIProvider() {
    /**
     * Built on first use. Both getters return this one reader, so its retry count carries over
     * between reads.
     */
    private val nfcReadingUseCase: NFCReadingUseCase by lazy { PassportNfcReader()  }
    override fun getNfcReadingUseCase(): NFCReadingUseCase {
        return nfcReadingUseCase
    }
    override fun providerNFCReadingUseCase(): NFCReadingUseCase {
        return getNfcReadingUseCase()
    }
}
