package app.gallaza.flow

import com.gallaza.gallazaSdk.nfcreading.data.models.NFCReadingKeyValuesModelDTO
import com.gallaza.gallazaSdk.nfcreading.domain.models.NFCKeyValuesResponseStatus

/**
 * A predicate that returns true for any NFC key-values response whose status differs from the
 * Processing raw value.
 */
object NotProcessingFilter : (NFCReadingKeyValuesModelDTO) -> Boolean {
    override fun invoke(it: NFCReadingKeyValuesModelDTO): Boolean =
        it.getStatus() != NFCKeyValuesResponseStatus.Processing.rawValue
}
