/*
 * A selectable country that travels between components as a Parcelable, written and read field by
 * field.
 */
package country

import android.os.Parcel
import android.os.Parcelable

/**
 * A country the user can pick: its two-letter code, display name, world region and map icon.
 */
data class Country(
    val code: String,
    val name: String,
    val worldRegion: String,
    val mapIcon: Int,
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order is code, name, worldRegion, mapIcon. createFromParcel must read the fields
     * in exactly this order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(code)
        parcel.writeString(name)
        parcel.writeString(worldRegion)
        parcel.writeInt(mapIcon)
    }

    companion object CREATOR : Parcelable.Creator<Country> {
        override fun createFromParcel(parcel: Parcel): Country {
            // The non-null assertions hold for parcels written by writeToParcel, since all three
            // strings are non-null properties.
            return Country(
                code = parcel.readString()!!,
                name = parcel.readString()!!,
                worldRegion = parcel.readString()!!,
                mapIcon = parcel.readInt(),
            )
        }

        override fun newArray(size: Int): Array<Country?> {
            return arrayOfNulls(size)
        }
    }
}
