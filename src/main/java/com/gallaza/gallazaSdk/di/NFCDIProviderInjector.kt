/*
 * Process-wide holder for a replaceable NFCDIProvider instance, which is read back through a
 * getter.
 */
package com.gallaza.gallazaSdk.di

object NFCDIProviderInjector {
    var nfcDIProvider: NFCDIProvider = NFCDIProvider()

    val NFCDIProvider: NFCDIProvider
        get() = nfcDIProvider
}
