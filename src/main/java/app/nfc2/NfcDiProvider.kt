package app.nfc2

import com.gallaza.gallazaSdk.di.NFCDIProvider
import com.gallaza.gallazaSdk.di.NFCDIProviderInjector
import com.gallaza.gallazaSdk.nfcreading.domain.usecases.NFCReadingUseCase

class NfcDiProvider : NFCDIProvider() {
    /**
     * Built on first use. Both getters return this one reader, so its retry count carries over
     * between reads.
     */
    private val passportNfcReader: NFCReadingUseCase by lazy { PassportNfcReader()  }
    override fun getNfcReadingUseCase(): NFCReadingUseCase {
        return passportNfcReader
    }
    override fun providerNFCReadingUseCase(): NFCReadingUseCase {
        return getNfcReadingUseCase()
    }

    companion object {
        /**
         * Makes this module's passport reader the one the SDK gets. The SDK reads the injector when
         * it builds its DI, so this must run before that.
         */
        @JvmStatic
        fun install() {
            NFCDIProviderInjector.nfcDIProvider = NfcDiProvider()
        }
    }
}
