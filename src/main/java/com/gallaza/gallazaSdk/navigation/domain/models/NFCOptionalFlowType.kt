/*
 * Lists the three modes of the optional NFC flow.
 */
package com.gallaza.gallazaSdk.navigation.domain.models

enum class NFCOptionalFlowType {
    NFC_READING,
    TRUSTED_SERVICE,
    NFC_OFF
}
