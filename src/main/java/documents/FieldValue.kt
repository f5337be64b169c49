/*
 * Wraps a nullable string, int or boolean so that it can be parcelled, and each variant has its
 * own CREATOR. The int and boolean variants write a presence flag ahead of the value so that null
 * survives the round trip.
 */
package documents

import android.os.Parcel
import android.os.Parcelable

sealed class FieldValue : Parcelable {
    data class StringType(private val value: String?) : FieldValue() {
        override fun describeContents(): Int = 0

        override fun writeToParcel(out: Parcel, flags: Int) {
            // writeString accepts null itself, so no presence flag is needed here.
            out.writeString(this.value)
        }
        class StringTypeCreator: Parcelable.Creator<StringType> {
            override fun createFromParcel(parcel:Parcel):StringType = StringType(parcel.readString())
            override fun newArray(size:Int):Array<StringType?> = kotlin.arrayOfNulls(size)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<StringType> = StringTypeCreator()
        }
    }

    data class IntType(val value: Int?) : FieldValue() {
        override fun describeContents(): Int = 0

        override fun writeToParcel(out: Parcel, flags: Int) {
            // The also block runs while the argument is being evaluated, so the flag is written
            // first: 7 is written as 1 then 7, and null as a single 0.
            out.writeInt(this.value?.also{
                out.writeInt(1)
            } ?: 0)
        }
        class IntTypeCreator: Parcelable.Creator<IntType> {
            /**
             * The flag is read first, and only a nonzero flag leads to a second readInt, which
             * mirrors writeToParcel.
             */
            override fun createFromParcel(parcel:Parcel):IntType = IntType(if(parcel.readInt()==0) null else parcel.readInt())
            override fun newArray(size:Int):Array<IntType?> = kotlin.arrayOfNulls(size)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<IntType> = IntTypeCreator()
        }
    }

    data class BoolType(val value: Boolean?) : FieldValue() {
        override fun describeContents(): Int = 0

        override fun writeToParcel(out: Parcel, flags: Int) {
            // The flag is written inside let, before the outer writeInt: true becomes 1,1, false
            // becomes 1,0 and null becomes 0.
            out.writeInt(this.value?.let{
                out.writeInt(1)
                if(it) 1 else 0
            } ?: 0)
        }
        class BoolTypeCreator: Parcelable.Creator<BoolType> {
            /**
             * A nonzero flag leads to reading the value int, and any nonzero value decodes as
             * true.
             */
            override fun createFromParcel(parcel:Parcel):BoolType = BoolType(if(parcel.readInt()==0) null else parcel.readInt()!=0)
            override fun newArray(size:Int):Array<BoolType?> = kotlin.arrayOfNulls(size)
        }
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<BoolType> = BoolTypeCreator()
        }
    }
}
