/*
 * Bundles the automatic, manual and suspected identification outcomes into one Parcelable result.
 * The two enum statuses travel as name strings. The suspected flags go through their own
 * Parcelize-generated writer and creator. The write and read sides must therefore consume the
 * fields in the same order.
 */
package com.gallaza.gallazaSdk.api.response

import kotlinx.parcelize.parcelableCreator
import android.os.Parcel
import android.os.Parcelable

class GallazaIdentificationResult(
        val autoIdentificationStatus: AutoIdentificationStatus,
        val manualIdentificationStatus: ManualIdentificationStatus,
        val suspectedIdentificationStatus: SuspectedIdentificationStatus
) : Parcelable {
    override fun toString(): String {
        return "GallazaIdentificationResult{" +
                "autoIdentificationStatus=" + autoIdentificationStatus +
                ", manualIdentificationStatus=" + manualIdentificationStatus +
                ", suspectedIdentificationStatus=" + suspectedIdentificationStatus +
                '}'
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(autoIdentificationStatus.name)
        out.writeString(manualIdentificationStatus.name)

        // This part is written last and inline, with no class name in front of it, so the reader
        // can decode it directly with the generated creator once both strings are read.
        suspectedIdentificationStatus.writeToParcel(out, flags)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<GallazaIdentificationResult> {
            override fun createFromParcel(parcel: Parcel): GallazaIdentificationResult {
                // Reads fields in the order they were written: the auto name, then the manual
                // name, then the suspected flags. A missing or unknown name throws from !! or
                // valueOf.
                return GallazaIdentificationResult(
                        AutoIdentificationStatus.valueOf(parcel.readString()!!),
                        ManualIdentificationStatus.valueOf(parcel.readString()!!),
                        parcelableCreator<SuspectedIdentificationStatus>().createFromParcel(parcel)
                )
            }

            override fun newArray(size: Int): Array<GallazaIdentificationResult?> {
                return arrayOfNulls(size)
            }
        }
    }


}
