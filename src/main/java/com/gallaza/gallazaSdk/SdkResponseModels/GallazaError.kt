package com.gallaza.gallazaSdk.SdkResponseModels

import android.os.Parcel
import android.os.Parcelable

/**
 * An error that ends the flow: the response to hand back, whether the flow ends without waiting
 * for the identification result, and the delay before the error callback (0 keeps the current
 * delay).
 */
class GallazaError(
    val gallazaErrorResponse: GallazaErrorResponse,
    val terminateWithoutWaitingResult: Boolean = false,
    val seconds: Int = 0,
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        gallazaErrorResponse.writeToParcel(parcel, flags)
        parcel.writeInt(if (terminateWithoutWaitingResult) 1 else 0)
        parcel.writeInt(seconds)
    }

    companion object CREATOR : Parcelable.Creator<GallazaError> {
        override fun createFromParcel(parcel: Parcel): GallazaError {
            return GallazaError(
                GallazaErrorResponse.createFromParcel(parcel),
                parcel.readInt() != 0,
                parcel.readInt(),
            )
        }

        override fun newArray(size: Int): Array<GallazaError?> {
            return arrayOfNulls(size)
        }
    }
}
