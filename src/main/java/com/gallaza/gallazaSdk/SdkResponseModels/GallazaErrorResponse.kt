/*
 * Carries an error's message and identifier, filled by Moshi from the annotated JSON keys or by
 * the two-argument constructor. It also passes between Android components as a Parcelable, with
 * writing and reading kept in the same field order.
 */
package com.gallaza.gallazaSdk.SdkResponseModels

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
class GallazaErrorResponse() : Parcelable {
    @field:Json(name = "message")
    var message: String? = null

    @field:Json(name = "identifier")
    var identifier: String? = null

    constructor(identifier: String?, message: String?) : this() {
        this.identifier = identifier
        this.message = message
    }

    override fun toString(): String {
        return "GallazaErrorResponse{" +
                "message='" + message + '\'' +
                ", identifier='" + identifier + '\'' +
                '}'
    }

    /**
     * Reads message, then identifier, matching the order writeToParcel writes them; reordering
     * only one side would swap the two values.
     */
    constructor(parcel: Parcel) : this() {
        message = parcel.readString()
        identifier = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(message)
        parcel.writeString(identifier)
    }

    override fun describeContents(): Int {
        // Zero, since no file descriptors are written to the parcel.
        return 0
    }

    /**
     * Android looks up this companion by the name CREATOR to rebuild instances from a parcel.
     */
    companion object CREATOR : Parcelable.Creator<GallazaErrorResponse> {
        override fun createFromParcel(parcel: Parcel): GallazaErrorResponse {
            return GallazaErrorResponse(parcel)
        }

        override fun newArray(size: Int): Array<GallazaErrorResponse?> {
            return arrayOfNulls(size)
        }
    }
}
