/*
 * Two suspicion flags, both false by default, with a Parcelize-generated parcel implementation.
 */
package com.gallaza.gallazaSdk.api.response

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class SuspectedIdentificationStatus(
        val autoSuspected: Boolean = false,
        val manualSuspected: Boolean = false
) : Parcelable {

}
