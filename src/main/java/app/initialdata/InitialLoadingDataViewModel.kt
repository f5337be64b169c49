/*
 * Holds the document flows, partner info and country list loaded at start-up, with hand-written
 * Parcelable support. writeToParcel writes each list as a size followed by its elements, with
 * partner info between the two lists. InitialLoadingDataCreator reads the parts back in that exact
 * order, so any change on one side must be mirrored on the other.
 */
package app.initialdata

import android.os.Parcel
import android.os.Parcelable
import country.Country
import com.gallaza.gallazaSdk.idenfycore.networking.models.responseBodies.PartnerInfo
import documents.IdentificationFlow

data class InitialLoadingDataViewModel(

    var documentTypes: List<IdentificationFlow>,

    val partnerInfo: PartnerInfo,

    val countriesList: List<Country>
) : Parcelable {

    /**
     * These compare and hash the same three properties; because documentTypes is a var,
     * reassigning it changes both results.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is InitialLoadingDataViewModel) return false

        if (documentTypes != other.documentTypes) return false
        if (partnerInfo != other.partnerInfo) return false
        if (countriesList != other.countriesList) return false

        return true
    }

    override fun hashCode(): Int {
        var result = documentTypes.hashCode()
        result = 31 * result + partnerInfo.hashCode()
        result = 31 * result + countriesList.hashCode()
        return result
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // The size prefix tells createFromParcel how many flows to read before partner info
        // begins.
        out.writeInt(documentTypes.size)
        documentTypes.forEach { it.writeToParcel(out, flags) }
        partnerInfo.writeToParcel(out, flags)
        out.writeInt(countriesList.size)
        countriesList.forEach { it.writeToParcel(out, flags) }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<InitialLoadingDataViewModel> = InitialLoadingDataCreator()
    }

    class InitialLoadingDataCreator : Parcelable.Creator<InitialLoadingDataViewModel> {
        override fun createFromParcel(parcel: Parcel): InitialLoadingDataViewModel {
            // MutableList(n) runs the initializer n times in index order, consuming elements one
            // after another from the parcel; a size of zero gives an empty list.
            val documentTypes = MutableList(parcel.readInt()) {
                IdentificationFlow.CREATOR.createFromParcel(parcel)
            }

            val partnerInfo = PartnerInfo.CREATOR.createFromParcel(parcel)
            val countriesList = MutableList(parcel.readInt()) { Country.CREATOR.createFromParcel(parcel) }

            return InitialLoadingDataViewModel(documentTypes, partnerInfo, countriesList)
        }

        /**
         * Parcelable.Creator requires this; the array starts out filled with nulls.
         */
        override fun newArray(size: Int): Array<InitialLoadingDataViewModel?> {
            return arrayOfNulls(size)
        }
    }
}
