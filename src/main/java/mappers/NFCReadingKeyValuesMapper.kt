package mappers

import com.gallaza.gallazaSdk.nfcreading.data.models.NFCReadingKeyValuesModelDTO
import com.gallaza.gallazaSdk.nfcreading.domain.models.NFCKeyValuesResponseStatus
import com.gallaza.gallazaSdk.nfcreading.domain.models.NFCReadingKeyValuesModel

/**
 * nfc/init answer to the values the chip is opened with. An unknown status maps to null, and a
 * missing key value to null.
 */
object NFCReadingKeyValuesMapper {
    fun map(values: NFCReadingKeyValuesModelDTO): NFCReadingKeyValuesModel {
        val keyValues = values.getKeyValues()
        return NFCReadingKeyValuesModel(
            NFCKeyValuesResponseStatus.values().firstOrNull { it.rawValue == values.getStatus() },
            keyValues?.get("documentNumber"),
            keyValues?.get("expiryDate"),
            keyValues?.get("dateOfBirth")
        )
    }
}
