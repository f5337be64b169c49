/*
 * Holds three LiveData channels for NFC reading: the result, the key values and the scanned Tag.
 * Each value is wrapped in ConsumableEvent, and observeKeyValues exposes keyValues as read-only
 * LiveData.
 */
package app.gallaza.flow

import android.nfc.Tag
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.gallaza.gallazaSdk.nfcreading.domain.models.NFCReadingKeyValuesModel
import com.gallaza.gallazaSdk.nfcreading.ui.uiviewmodel.NFCReadingResult
import app.lifecycle.ConsumableEvent

class NfcReadingViewModel {
    val readResult = MutableLiveData<ConsumableEvent<NFCReadingResult>>()
    val keyValues = MutableLiveData<ConsumableEvent<NFCReadingKeyValuesModel>>()
    val tag = MutableLiveData<ConsumableEvent<Tag>>()

    fun observeKeyValues(): LiveData<ConsumableEvent<NFCReadingKeyValuesModel>> {
        return keyValues
    }
}
