package documenttypes

import android.content.Context
import app.confirmation2.ConfirmationDocumentDataMapper
import app.documentdata.DocumentData
import com.gallaza.gallazaSdk.idenfycore.models.documentTypeData.DocumentTypeEnum
import documents.DocumentTypeData2
import uicomponents.NameUIViewModel

/**
 * The name of a predefined document type in the app's language: the title the confirmation screen
 * gives the type.
 */
object DocumentNameFormatter {
    fun format(type: DocumentTypeEnum, context: Context): NameUIViewModel.TextName {
        val mapper = ConfirmationDocumentDataMapper().apply {
            data = DocumentData(emptyList(), DocumentTypeData2(type, NameUIViewModel.ResourceName), false)
        }
        return NameUIViewModel.TextName(context.getString(mapper.documentTitleResId))
    }
}
