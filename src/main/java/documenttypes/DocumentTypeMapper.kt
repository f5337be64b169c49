package documenttypes

import com.gallaza.gallazaSdk.R
import com.gallaza.gallazaSdk.idenfycore.models.documentTypeData.DocumentTypeEnum

/**
 * The icon drawn for a document type: passports, cards and licences share one icon per kind.
 */
object DocumentTypeMapper {
    fun iconResId(type: DocumentTypeEnum): Int = when (type) {
        DocumentTypeEnum.PASSPORT, DocumentTypeEnum.NATIONAL_PASSPORT -> R.drawable.gallaza_doc_passport
        DocumentTypeEnum.DRIVER_LICENSE, DocumentTypeEnum.PROVISIONAL_DRIVER_LICENSE -> R.drawable.gallaza_doc_driver_license
        DocumentTypeEnum.OTHER -> R.drawable.gallaza_doc_other
        else -> R.drawable.gallaza_doc_id_card
    }
}
