package com.gallaza.gallazaSdk.nfcreading.domain.usecases

import cg.f_2
import com.gallaza.gallazaSdk.nfcreading.data.models.NFCReadingKeyValuesModelDTO

interface NFCKeyValuesFetcher {
    /**
     * authToken must be non-null. The implementation wraps it in AuthTokenRequest.
     */
    fun fetchKeyValues(authToken: String): f_2<NFCReadingKeyValuesModelDTO>
}
