/*
 * Starts face authentication with a token, an immediate-redirect flag and UI settings, and
 * implements Parcelable by hand so an instance can be written to and rebuilt from a Parcel.
 * writeToParcel and Creator.createFromParcel must handle the fields in the same order: the token
 * string, the flag as an int, then the settings parcelable. Adding a field means changing both in
 * step.
 */
package com.gallaza.gallazaSdk.faceauthentication.api

import android.os.Parcel
import android.os.Parcelable
import com.gallaza.gallazaSdk.api.ui.GallazaFaceAuthUISettings

data class FaceAuthenticationInitialization(
    val faceAuthenticationToken: String,
    val withImmediateRedirect: Boolean = false,
    val gallazaFaceAuthUISettings: GallazaFaceAuthUISettings = GallazaFaceAuthUISettings()
) : Parcelable {
    /**
     * Only a zero-length token returns false, so a token made only of spaces still counts as
     * present.
     */
    fun isFaceAuthentication(): Boolean {
        return faceAuthenticationToken.isNotEmpty()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(faceAuthenticationToken)
        // Parcel has no plain boolean write here, so the flag is stored as 1 or 0, and the reader
        // treats any nonzero int as true.
        out.writeInt(if (withImmediateRedirect) 1 else 0)
        out.writeParcelable(gallazaFaceAuthUISettings, flags)
    }

    class Creator : Parcelable.Creator<FaceAuthenticationInitialization> {
        override fun createFromParcel(parcel: Parcel): FaceAuthenticationInitialization {
            return FaceAuthenticationInitialization(
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readParcelable(FaceAuthenticationInitialization::class.java.classLoader)!!
            )
        }

        override fun newArray(size: Int): Array<FaceAuthenticationInitialization?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FaceAuthenticationInitialization> = Creator()
    }
}
