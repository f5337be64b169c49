/*
 * Groups the results subtitle settings with a flag for showing extra uploading information, and
 * parcels both. The nested subtitle settings go first, then the flag as a single byte.
 */
package com.gallaza.gallazaSdk.CoreSdkInitialization

import android.os.Parcel
import android.os.Parcelable

class GallazaIdentificationResultsUISettings : Parcelable {
    var gallazaResultsSubtitleUISettings: GallazaResultsSubtitleUISettings
    /**
     * Starts false, and only the Parcel constructor sets it from data.
     */
    var isAdditionalUploadingInformationVisible = false

    constructor() {
        gallazaResultsSubtitleUISettings = GallazaResultsSubtitleUISettings()
    }

    constructor(parcel: Parcel) {
        // The nested object is read with its own class loader and asserted non-null. A parcel
        // holding null here throws NullPointerException.
        gallazaResultsSubtitleUISettings = parcel.readParcelable<GallazaResultsSubtitleUISettings>(GallazaResultsSubtitleUISettings::class.java.classLoader)!!
        isAdditionalUploadingInformationVisible = parcel.readByte().toInt() != 0
    }

    fun setResultsSubtitleUISettings(gallazaResultsSubtitleUISettings: GallazaResultsSubtitleUISettings) {
        this.gallazaResultsSubtitleUISettings = gallazaResultsSubtitleUISettings
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Writes the nested settings before the flag, matching the read order in the Parcel
        // constructor.
        parcel.writeParcelable(gallazaResultsSubtitleUISettings, flags)
        parcel.writeByte((if (isAdditionalUploadingInformationVisible) 1 else 0).toByte())
    }

    companion object CREATOR : Parcelable.Creator<GallazaIdentificationResultsUISettings> {
        override fun createFromParcel(parcel: Parcel): GallazaIdentificationResultsUISettings {
            return GallazaIdentificationResultsUISettings(parcel)
        }

        override fun newArray(size: Int): Array<GallazaIdentificationResultsUISettings?> {
            return arrayOfNulls(size)
        }
    }
}
