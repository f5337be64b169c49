/*
 * Parcels the partner's personalisation by hand rather than through Parcelize, so a field added to
 * the constructor must also be added to both writeToParcel and createFromParcel, in the same
 * position.
 */
package com.gallaza.gallazaSdk.idenfycore.networking.models.responseBodies

import android.os.Parcel
import android.os.Parcelable

/**
 * The partner's personalisation of the SDK, part of the partner info.
 */
data class Personalisation(
    var personalised: Boolean = false,
    var showSupportEmail: Boolean = true,
    var supportEmail: String? = null,
    var immediateRedirect: Boolean = true,
    var privacyPolicyViews: PrivacyPolicy? = null,
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Written in the order createFromParcel reads back; PartnerInfo writes this inline.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Booleans go into the parcel as ints, 1 for true and 0 for false, and reading treats any
        // non-zero int as true.
        parcel.writeInt(if (personalised) 1 else 0)
        parcel.writeInt(if (showSupportEmail) 1 else 0)
        parcel.writeString(supportEmail)
        parcel.writeInt(if (immediateRedirect) 1 else 0)
        // The privacy policy goes in as a Serializable, so a null policy is written and read back
        // as null.
        parcel.writeSerializable(privacyPolicyViews)
    }

    companion object CREATOR : Parcelable.Creator<Personalisation> {
        override fun createFromParcel(parcel: Parcel): Personalisation {
            return Personalisation(
                personalised = parcel.readInt() != 0,
                showSupportEmail = parcel.readInt() != 0,
                supportEmail = parcel.readString(),
                immediateRedirect = parcel.readInt() != 0,
                privacyPolicyViews = parcel.readSerializable() as PrivacyPolicy?,
            )
        }

        override fun newArray(size: Int): Array<Personalisation?> {
            return arrayOfNulls(size)
        }
    }
}
