/*
 * Reads an electronic passport chip over IsoDep and returns its files, Base64-encoded, as an
 * NFCReadingResult. execute builds one key from the document number, birth date and expiry date in
 * the reading values. It tries PACE with that key and falls back to BAC when PACE did not run and
 * the first file cannot be read. It then reads the required and optional files. Failures go
 * through the shared retryCount, which yields retry-style results while it is below 5 and a failed
 * result after that. succeeded and attempts are shared with a delayed close coroutine, so a
 * connection is closed only if its attempt is still the latest one and has not finished.
 */
package app.nfc2

import android.nfc.tech.IsoDep
import android.util.Base64

import com.gallaza.gallazaSdk.api.logging.GallazaLoggingTypeEnum
import com.gallaza.gallazaSdk.logging.domain.GallazaInternalLoggingHandlerUseCase
import com.gallaza.gallazaSdk.nfcreading.domain.models.NFCReadingKeyValuesModel
import com.gallaza.gallazaSdk.nfcreading.domain.usecases.NFCReadingUseCase
import com.gallaza.gallazaSdk.nfcreading.ui.uiviewmodel.NFCReadingResult

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import net.sf.scuba.smartcards.CardService

import org.jmrtd.BACKey
import org.jmrtd.PassportService
import org.jmrtd.lds.CardAccessFile
import org.jmrtd.lds.PACEInfo
import org.jmrtd.lds.SecurityInfo

class PassportNfcReader: NFCReadingUseCase() {
    /**
     * Backing store for retryCount, kept across calls to execute on this instance. Code in this
     * class only ever increments it.
     */
    private var retries: Int = 0
    private var succeeded = false
    /**
     * Volatile because the delayed close coroutine reads it on an IO thread while later execute
     * calls may increment it.
     */
    @Volatile
    private var attempts = 0
    override var retryCount: Int
        get() = retries
        set(value) { retries = value }

    /**
     * Logs with the throwable attached, unlike the other log calls here, then lets retryOrFail
     * choose the result.
     */
    private fun handleException(
        exception: Exception,
        gallazaLoggingHandlerUseCase: GallazaInternalLoggingHandlerUseCase?
    ): NFCReadingResult {
        gallazaLoggingHandlerUseCase?.logEvent(
            event = GallazaLoggingTypeEnum.ERROREVENT.getTag(),
            message = "errorMessage:${exception.message}, " +
                    "errorStackTrace:${exception.stackTraceToString()}, " +
                    "errorToString: $exception",
            throwable = exception
        )

        return retryOrFail()
    }

    /**
     * Example: with retryCount at 4 this sets it to 5 and returns NFCReadingConnectionLost. The
     * next call sees 5 and returns NFCReadingFailed, so five connection-lost results come before
     * the first failure.
     */
    private fun retryOrFail(): NFCReadingResult {
        return if (retryCount < 5) {
            retryCount++
            NFCReadingResult.NFCReadingConnectionLost
        } else {
            NFCReadingResult.NFCReadingFailed
        }
    }

    /**
     * Returns null instead of throwing, so each caller decides whether a missing file is fatal.
     * Base64.DEFAULT breaks the output into lines.
     */
    private fun readDataGroup(
        service: PassportService,
        dgNumber: Short,
        gallazaLoggingHandlerUseCase: GallazaInternalLoggingHandlerUseCase?
    ): String? {
        return try {
            service.getInputStream(dgNumber).readBytes().let {
                Base64.encodeToString(it, Base64.DEFAULT)
            }
        } catch (exception: Exception) {
            gallazaLoggingHandlerUseCase?.logEvent(
                event = GallazaLoggingTypeEnum.ERROREVENT.getTag(),
                message = "dg: $dgNumber, " +
                        "errorMessage:${exception.message}, " +
                        "errorStackTrace:${exception.stackTraceToString()}, " +
                        "errorToString: $exception"
            )
            null
        }
    }

    override suspend fun execute(
        token: String?,
        isoDep: IsoDep?,
        readingValues: NFCReadingKeyValuesModel?,
        gallazaLoggingHandlerUseCase: GallazaInternalLoggingHandlerUseCase?,
        coroutineScope: CoroutineScope?
    ): NFCReadingResult {
        try {
            // One key serves both PACE and BAC.
            val bacKey = BACKey(
                readingValues?.documentNumber,
                readingValues?.dateOfBirth,
                readingValues?.expiryDate
            )
            succeeded = false
            // The attempt number is captured by this call's close coroutine so it can tell whether
            // a newer attempt has started since.
            val attempt = ++attempts
            val ccService = CardService.getInstance(isoDep).apply { open() }
            val passportService = PassportService(ccService, 256, 223, false, false)
            passportService.open()
            var paceSucceeded = false
            try {
                // If the card has no readable access file, the exception lands in the catch below
                // and reading continues without PACE.
                val cardAccessFile = CardAccessFile(passportService.getInputStream(PassportService.EF_CARD_ACCESS))
                val securityInfoCollection = cardAccessFile.securityInfos
                // The loop does not stop after a success, so every PACEInfo in the list runs
                // doPACE in turn.
                for (securityInfo: SecurityInfo in securityInfoCollection) {
                    if (securityInfo is PACEInfo) {
                        passportService.doPACE(
                            bacKey,
                            securityInfo.objectIdentifier,
                            PACEInfo.toParameterSpec(securityInfo.parameterId),
                            null
                        )
                        paceSucceeded = true
                    }
                }
            } catch (error: Exception) {
                // Only this message counts against the retry budget, giving NFCReadingMissMatch.
                // Any other error is logged and the BAC path follows.
                if (error.message?.contains("PCD side exception") == true) {
                    return if (retryCount < 5) {
                        retryCount++
                        NFCReadingResult.NFCReadingMissMatch
                    } else {
                        NFCReadingResult.NFCReadingFailed
                    }
                } else {
                    gallazaLoggingHandlerUseCase?.logEvent(
                        event = GallazaLoggingTypeEnum.ERROREVENT.getTag(),
                        message = "errorMessage:${error.message}, " +
                                "errorStackTrace:${error.stackTraceToString()}, " +
                                "errorToString: $error"
                    )
                }
            }
            // The applet is selected with or without secure messaging, depending on whether PACE
            // succeeded.
            passportService.sendSelectApplet(paceSucceeded)
            if (!paceSucceeded) {
                try {
                    // A probe read: if it succeeds, no BAC is needed. If it throws, BAC runs, and
                    // any error from doBAC falls to the outer catch.
                    passportService.getInputStream(PassportService.EF_COM).read()
                } catch (error: Exception) {
                    passportService.doBAC(bacKey)
                    // Close the connection if reading has not finished within 20 seconds and no
                    // later attempt has started on the reader
                    coroutineScope?.launch {
                        withContext(Dispatchers.IO) {
                            delay(20000)
                            // Closes only when no newer execute call has raised attempts and this
                            // one never reached succeeded = true.
                            if (attempts == attempt && !isSucceeded()) {
                                passportService.close()
                            }
                        }
                    }
                }
            }
            // The first four files are required: if any read returns null, the whole reading ends
            // through retryOrFail.
            val dg1File = readDataGroup(
                dgNumber = PassportService.EF_DG1,
                service = passportService,
                gallazaLoggingHandlerUseCase = gallazaLoggingHandlerUseCase
            ) ?: return retryOrFail()
            val dg2File = readDataGroup(
                dgNumber = PassportService.EF_DG2,
                service = passportService,
                gallazaLoggingHandlerUseCase = gallazaLoggingHandlerUseCase
            ) ?: return retryOrFail()
            val comFile = readDataGroup(
                dgNumber = PassportService.EF_COM,
                service = passportService,
                gallazaLoggingHandlerUseCase = gallazaLoggingHandlerUseCase
            ) ?: return retryOrFail()
            val sodFile = readDataGroup(
                dgNumber = PassportService.EF_SOD,
                service = passportService,
                gallazaLoggingHandlerUseCase = gallazaLoggingHandlerUseCase
            ) ?: return retryOrFail()
            // These four files are optional: a failed read is logged and becomes an empty string,
            // with no retry.
            val dg11File = readDataGroup(
                dgNumber = 0x010B,
                service = passportService,
                gallazaLoggingHandlerUseCase = gallazaLoggingHandlerUseCase
            ) ?: ""
            val dg12File = readDataGroup(
                dgNumber = 0x010C,
                service = passportService,
                gallazaLoggingHandlerUseCase = gallazaLoggingHandlerUseCase
            ) ?: ""
            val dg14File = readDataGroup(
                dgNumber = 0x010E,
                service = passportService,
                gallazaLoggingHandlerUseCase = gallazaLoggingHandlerUseCase
            ) ?: ""
            val dg15File = readDataGroup(
                dgNumber = 0x010F,
                service = passportService,
                gallazaLoggingHandlerUseCase = gallazaLoggingHandlerUseCase
            ) ?: ""
            // Set before returning so that a pending close coroutine for this attempt does
            // nothing.
            succeeded = true
            return NFCReadingResult.NFCReadingSucceeded(dg1File, dg2File,dg11File ,dg12File ,dg14File, dg15File, comFile, sodFile)
        } catch (exception: Exception) {
            // Exceptions from opening the service, from BAC or from anything else outside the
            // inner catch end up here.
            return handleException(exception, gallazaLoggingHandlerUseCase)
        }
    }
    /**
     * Polled by the delayed close coroutine.
     */
    fun isSucceeded(): Boolean {
        return succeeded
    }
}
