/*
 * Fetches NFC key values for an auth token as an Observable of the raw DTO.
 */
package com.gallaza.gallazaSdk.nfcreading.domain.usecases

import io.reactivex.rxjava3.core.Observable
import com.gallaza.gallazaSdk.nfcreading.data.models.NFCReadingKeyValuesModelDTO

interface NFCKeyValuesFetcher {
    fun fetchKeyValues(authToken: String): Observable<NFCReadingKeyValuesModelDTO>
}
