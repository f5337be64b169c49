/*
 * Carries three screen flags across Parcelable boundaries. writeToParcel stores each flag as the
 * int 1 or 0, and CREATOR reads them back.
 */
package app.passport

import android.os.Parcel
import android.os.Parcelable

class ScreenVisibility (
    private var showPreEnrollmentScreen: Boolean = false,
    private var showUserLockedScreen: Boolean = false,
    private var showRetryScreen: Boolean = false
) : Parcelable {
    override fun describeContents() = 0

    /**
     * The write order must match createFromParcel exactly (pre-enrollment, user locked, retry).
     * Reordering one side alone would swap the flags.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(if (showPreEnrollmentScreen) 1 else 0)
        out.writeInt(if (showUserLockedScreen) 1 else 0)
        out.writeInt(if (showRetryScreen) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<ScreenVisibility> {
        override fun createFromParcel(parcel: Parcel): ScreenVisibility {
            // Any nonzero int reads back as true.
            return ScreenVisibility(
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<ScreenVisibility?> {
            return arrayOfNulls(size)
        }
    }
}
