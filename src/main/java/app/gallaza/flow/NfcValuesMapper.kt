package app.gallaza.flow

import com.gallaza.gallazaSdk.nfcreading.data.models.NFCReadingKeyValuesModelDTO
import com.gallaza.gallazaSdk.nfcreading.domain.models.NFCReadingKeyValuesModel
import mappers.NFCReadingKeyValuesMapper

/**
 * Converts an NFC key-values DTO into its domain model by delegating to
 * NFCReadingKeyValuesMapper.map. It can be passed wherever a mapping function is expected.
 */
object NfcValuesMapper : (NFCReadingKeyValuesModelDTO) -> NFCReadingKeyValuesModel {
    override fun invoke(values: NFCReadingKeyValuesModelDTO): NFCReadingKeyValuesModel =
        NFCReadingKeyValuesMapper.map(values)
}
