/*
 * Holds four on/off switches for the identification results views and lets them pass between
 * Android components as a Parcelable. The no-argument constructor turns every switch on. The
 * Parcel constructor and writeToParcel each handle the switches as one byte apiece, 1 for true and
 * 0 for false, in the same fixed order, so reading back restores exactly what was written.
 */
package com.gallaza.gallazaSdk.CoreSdkInitialization

import android.os.Parcel
import android.os.Parcelable

class GallazaIdentificationResultsSettings : Parcelable {
    var isSuccessResultsViewVisible: Boolean
    var isRetryErrorResultsViewVisible: Boolean
    var isErrorResultsViewVisible: Boolean
    var isRetryingIdentificationAvailable: Boolean

    constructor() {
        isSuccessResultsViewVisible = true
        isRetryErrorResultsViewVisible = true
        isErrorResultsViewVisible = true
        isRetryingIdentificationAvailable = true
    }

    /**
     * Reads the bytes in the order writeToParcel writes them, and any nonzero byte counts as true.
     * Reordering either side without the other silently swaps flags.
     */
    constructor(parcel: Parcel) {
        isSuccessResultsViewVisible = parcel.readByte().toInt() != 0
        isRetryErrorResultsViewVisible = parcel.readByte().toInt() != 0
        isErrorResultsViewVisible = parcel.readByte().toInt() != 0
        isRetryingIdentificationAvailable = parcel.readByte().toInt() != 0
    }

    override fun toString(): String {
        return "GallazaIdentificationResultsSettings{" +
                "isSuccessResultsViewVisible=" + isSuccessResultsViewVisible +
                ", isRetryErrorResultsViewVisible=" + isRetryErrorResultsViewVisible +
                ", isErrorResultsViewVisible=" + isErrorResultsViewVisible +
                ", isRetryingIdentificationAvailable=" + isRetryingIdentificationAvailable +
                '}'
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeByte((if (isSuccessResultsViewVisible) 1 else 0).toByte())
        parcel.writeByte((if (isRetryErrorResultsViewVisible) 1 else 0).toByte())
        parcel.writeByte((if (isErrorResultsViewVisible) 1 else 0).toByte())
        parcel.writeByte((if (isRetryingIdentificationAvailable) 1 else 0).toByte())
    }

    /**
     * The name CREATOR is what lets Android locate this as the Parcelable creator. newArray
     * returns an array of nulls for the framework to fill.
     */
    companion object CREATOR : Parcelable.Creator<GallazaIdentificationResultsSettings> {
        override fun createFromParcel(parcel: Parcel): GallazaIdentificationResultsSettings {
            return GallazaIdentificationResultsSettings(parcel)
        }

        override fun newArray(size: Int): Array<GallazaIdentificationResultsSettings?> {
            return arrayOfNulls(size)
        }
    }
}
