/*
 * Wraps a face authentication status as a Parcelable, storing the status in the parcel as its enum
 * constant name.
 */
package com.gallaza.gallazaSdk.api.response

import android.os.Parcel
import android.os.Parcelable

class FaceAuthenticationResult(
        val faceAuthenticationStatus: FaceAuthenticationStatus
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // The parcel holds the constant's name rather than its ordinal, so decoding looks it up by
        // name and does not depend on the order of the constants.
        out.writeString(faceAuthenticationStatus.name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FaceAuthenticationResult> = object : Parcelable.Creator<FaceAuthenticationResult> {
            override fun createFromParcel(parcel: Parcel): FaceAuthenticationResult {
                // A null string makes !! throw a NullPointerException, and a name that matches no
                // constant makes valueOf throw an IllegalArgumentException.
                return FaceAuthenticationResult(
                        FaceAuthenticationStatus.valueOf(parcel.readString()!!),
                )
            }

            override fun newArray(size: Int): Array<FaceAuthenticationResult?> {
                return arrayOfNulls(size)
            }
        }
    }
}
