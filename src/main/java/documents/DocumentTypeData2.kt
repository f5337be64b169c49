/*
 * Carries a document type and its name view model across an Android Parcel. writeToParcel stores
 * the enum's name and then the view model, and DocumentTypeDataCreator reads them back in that
 * same order, so the two methods must change together.
 */
package documents

import android.os.Parcel
import android.os.Parcelable
import com.gallaza.gallazaSdk.idenfycore.models.documentTypeData.DocumentTypeEnum
import uicomponents.NameUIViewModel

data class DocumentTypeData2(
    val type: DocumentTypeEnum,
    val nameUIViewModel: NameUIViewModel
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(this.type.name)
        out.writeParcelable(this.nameUIViewModel, flags)
    }

    override fun toString(): String = "DocumentTypeData(enum=$type, nameUIViewModel=$nameUIViewModel)"

    class DocumentTypeDataCreator(): Parcelable.Creator<DocumentTypeData2> {
        /**
         * valueOf throws if the stored name matches no DocumentTypeEnum constant, and each !!
         * throws if the string or the view model comes back null.
         */
        override fun createFromParcel(parcel:Parcel):DocumentTypeData2 = DocumentTypeData2(parcel.readString().let {DocumentTypeEnum.valueOf(it!!)}, parcel.readParcelable<NameUIViewModel>(DocumentTypeData2::class.java.classLoader)!!)
        override fun newArray(size:Int):Array<DocumentTypeData2?> = kotlin.arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DocumentTypeData2> = DocumentTypeDataCreator()
    }
}
