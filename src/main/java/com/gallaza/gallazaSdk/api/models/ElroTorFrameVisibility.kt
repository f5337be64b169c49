/*
 * Describes when a frame is hidden: either for every country and document type, or only for the
 * document types listed under each country key. Each variant is Parcelable with its own CREATOR,
 * so the sealed parent travels through writeParcelable, which records the concrete class so the
 * matching creator is used. The singleton writes one marker int, and the map variant writes a
 * size-prefixed layout that its creator reads back in the same order.
 */
package com.gallaza.gallazaSdk.api.models

import android.os.Parcel
import android.os.Parcelable

import com.gallaza.gallazaSdk.idenfycore.models.documentTypeData.DocumentTypeEnum

sealed class ElroTorFrameVisibility() : Parcelable {

    object HiddenForAllCountriesAndDocumentTypes : ElroTorFrameVisibility() {
        override fun describeContents(): Int = 0
        /**
         * Writes a marker int so the parcel holds data for this object; the creator must read it
         * back so that later reads stay aligned.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeInt(1)
        }

        @JvmField
        val CREATOR: Parcelable.Creator<HiddenForAllCountriesAndDocumentTypes> = Creator()

        class Creator : Parcelable.Creator<HiddenForAllCountriesAndDocumentTypes> {
            // Returns the existing singleton instead of a new instance, so identity checks and
            // when branches still match after unparceling.
            override fun createFromParcel(`in`: Parcel): HiddenForAllCountriesAndDocumentTypes {
                `in`.readInt() // Консумираме маркера
                return HiddenForAllCountriesAndDocumentTypes
            }

            override fun newArray(size: Int): Array<HiddenForAllCountriesAndDocumentTypes?> =
                arrayOfNulls(size)
        }
    }

    data class HiddenForSpecificCountriesAndDocumentTypes(val countryDocumentMap: Map<String, List<DocumentTypeEnum>>) :
        ElroTorFrameVisibility() {

        class Creator : Parcelable.Creator<HiddenForSpecificCountriesAndDocumentTypes> {
            @Suppress("UNCHECKED_CAST")
            override fun createFromParcel(parcel: Parcel): HiddenForSpecificCountriesAndDocumentTypes {
                // Reads the layout that writeToParcel produces: the entry count, then for each
                // entry the key, the list length and each enum name.
                val size = parcel.readInt()
                // LinkedHashMap keeps entries in the order they were written; keys are String?
                // because readString can return null.
                val map = LinkedHashMap<String?, List<DocumentTypeEnum>>(size)

                for (i in 0 until size) {
                    val key = parcel.readString()
                    val listSize = parcel.readInt()
                    val list = ArrayList<DocumentTypeEnum>(listSize)

                    for (j in 0 until listSize) {
                        val enumName = parcel.readString()
                        // valueOf throws IllegalArgumentException for a name that matches no
                        // DocumentTypeEnum constant.
                        list.add(DocumentTypeEnum.valueOf(enumName!!))
                    }

                    map[key] = list
                }

                return HiddenForSpecificCountriesAndDocumentTypes(map as Map<String, List<DocumentTypeEnum>>)
            }

            override fun newArray(size: Int): Array<HiddenForSpecificCountriesAndDocumentTypes?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * For a map with one key holding two types, the parcel gets 1, the key, 2, then the two
         * enum names; an empty map writes only 0.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            // Записваме размера на map-a
            out.writeInt(countryDocumentMap.size)
            // Записваме елементите на map-а
            for ((key, values) in countryDocumentMap) {
                out.writeString(key)
                // Записваме размера на всеки списък от DocumentTypeEnum
                out.writeInt(values.size)
                // Записваме всеки елемент от списъка
                for (value in values) {
                    out.writeString(value.name) // Зaписваме име на enum
                }
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<HiddenForSpecificCountriesAndDocumentTypes> = Creator()
        }
    }
}
