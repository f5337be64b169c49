/*
 * Outcomes an NFC chip read can end in: one success case carrying data groups and COM/SOD as
 * strings, and a singleton object for each failure kind.
 */
package com.gallaza.gallazaSdk.nfcreading.ui.uiviewmodel

sealed class NFCReadingResult {
    /**
     * Only dg12 is a val, so the other fields can be reassigned after construction.
     */
    data class NFCReadingSucceeded (
        var dg1: String,
        var dg2: String,
        var dg11: String,
        val dg12: String,
        var dg14: String,
        var dg15: String,
        var com: String,
        var sod: String
    ) : NFCReadingResult()

    object NFCReadingFailed : NFCReadingResult()

    object NFCReadingTimeOut : NFCReadingResult()

    object NFCReadingConnectionLost : NFCReadingResult()

    object NFCReadingMissMatch : NFCReadingResult()

    object NFCReadingNotImplemented : NFCReadingResult()
}
