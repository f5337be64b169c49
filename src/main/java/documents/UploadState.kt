/*
 * Tags a DocumentStep as either still waiting to upload or finished uploading, and callers reach
 * the step through the shared abstract property. Each variant writes only its step, and no tag is
 * written for the subtype. The variant is rebuilt by whichever CREATOR reads the parcel.
 */
package documents

import android.os.Parcel
import android.os.Parcelable

sealed class UploadState : Parcelable {
    abstract val step: DocumentStep

    data class WaitingToUpload(override val step: DocumentStep) : UploadState() {
        override fun describeContents(): Int = 0

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeParcelable(step, flags)
        }
        class WaitingToUploadCreator: Parcelable.Creator<WaitingToUpload> {
            /**
             * The step is read with this class's loader, and !! throws if the step was written as
             * null.
             */
            override fun createFromParcel(parcel:Parcel):WaitingToUpload = WaitingToUpload(parcel.readParcelable<DocumentStep>(WaitingToUpload::class.java.classLoader)!!)
            override fun newArray(size:Int):Array<WaitingToUpload?> = kotlin.arrayOfNulls(size)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<WaitingToUpload> = WaitingToUploadCreator()
        }
    }

    data class FinishedUploading(override val step: DocumentStep) : UploadState() {
        override fun describeContents(): Int = 0

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeParcelable(step, flags)
        }
        class FinishedUploadingCreator: Parcelable.Creator<FinishedUploading> {
            /**
             * This works the same as WaitingToUpload, but it rebuilds a FinishedUploading.
             */
            override fun createFromParcel(parcel:Parcel):FinishedUploading = FinishedUploading(parcel.readParcelable<DocumentStep>(FinishedUploading::class.java.classLoader)!!)
            override fun newArray(size:Int):Array<FinishedUploading?> = kotlin.arrayOfNulls(size)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<FinishedUploading> = FinishedUploadingCreator()
        }
    }
}
