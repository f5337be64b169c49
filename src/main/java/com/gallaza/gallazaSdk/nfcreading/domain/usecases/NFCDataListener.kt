/*
 * Single-method callback, usable as a lambda, that receives the NFCDataModel.
 */
package com.gallaza.gallazaSdk.nfcreading.domain.usecases

import com.gallaza.gallazaSdk.nfcreading.domain.models.NFCDataModel

fun interface NFCDataListener {
    fun onNfcDataReady(nfcDataModel: NFCDataModel)
}
