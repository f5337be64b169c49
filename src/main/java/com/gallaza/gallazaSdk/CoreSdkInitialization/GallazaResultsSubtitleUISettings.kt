/*
 * Describes a results subtitle: which states (success, error, loading) show it, the text for each
 * state, and whether a hidden subtitle is treated as gone or invisible. setSubtitleAsGone and
 * setSubtitleAsInvisible always leave exactly one of the two hide flags true. The Parcel
 * constructor and writeToParcel move all eight fields in one fixed order, with booleans as one
 * byte each and strings through writeString and readString.
 */
package com.gallaza.gallazaSdk.CoreSdkInitialization

import android.os.Parcel
import android.os.Parcelable

class GallazaResultsSubtitleUISettings : Parcelable {
    var isVisibleOnSuccess: Boolean = false
    var isVisibleOnError: Boolean = false
    var isVisibleOnLoading: Boolean = false
    var errorSubtitle: String? = null
    var successSubtitle: String? = null
    var loadingSubtitle: String? = null
    var visibilitySetAsGone: Boolean = false
    /**
     * Set to true by both constructors, so a fresh instance hides as invisible rather than gone.
     */
    var visibilitySetAsInvisible: Boolean

    constructor() {
        visibilitySetAsInvisible = true
    }

    constructor(parcel: Parcel) {
        // The final read below replaces this value with the one stored in the parcel.
        visibilitySetAsInvisible = true
        isVisibleOnSuccess = parcel.readByte().toInt() != 0
        isVisibleOnError = parcel.readByte().toInt() != 0
        isVisibleOnLoading = parcel.readByte().toInt() != 0
        // Each subtitle may be null, and writeString and readString carry null through unchanged.
        errorSubtitle = parcel.readString()
        successSubtitle = parcel.readString()
        loadingSubtitle = parcel.readString()
        visibilitySetAsGone = parcel.readByte().toInt() != 0
        visibilitySetAsInvisible = parcel.readByte().toInt() != 0
    }

    fun setSubtitleAsGone() {
        visibilitySetAsGone = true
        visibilitySetAsInvisible = false
    }

    fun setSubtitleAsInvisible() {
        visibilitySetAsGone = false
        visibilitySetAsInvisible = true
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeByte((if (isVisibleOnSuccess) 1 else 0).toByte())
        parcel.writeByte((if (isVisibleOnError) 1 else 0).toByte())
        parcel.writeByte((if (isVisibleOnLoading) 1 else 0).toByte())
        parcel.writeString(errorSubtitle)
        parcel.writeString(successSubtitle)
        parcel.writeString(loadingSubtitle)
        parcel.writeByte((if (visibilitySetAsGone) 1 else 0).toByte())
        parcel.writeByte((if (visibilitySetAsInvisible) 1 else 0).toByte())
    }

    companion object CREATOR : Parcelable.Creator<GallazaResultsSubtitleUISettings> {
        override fun createFromParcel(parcel: Parcel): GallazaResultsSubtitleUISettings {
            return GallazaResultsSubtitleUISettings(parcel)
        }

        override fun newArray(size: Int): Array<GallazaResultsSubtitleUISettings?> {
            return arrayOfNulls(size)
        }
    }
}
