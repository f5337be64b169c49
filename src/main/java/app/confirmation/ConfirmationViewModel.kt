/*
 * Maps the chosen document and the partner info to the confirmation screen's UI model and keeps it
 * in LiveData that the screen observes.
 */
package app.confirmation

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.confirmation2.ConfirmationDocumentDataMapper
import com.gallaza.gallazaSdk.features.confirmation.ui.uiviewmodel.ConfirmationDocumentDataUIViewModel
import com.gallaza.gallazaSdk.idenfycore.networking.models.responseBodies.PartnerInfo
import documents.IdentificationFlow
import java.util.Locale

/**
 * Holds what the confirmation screen shows for the chosen document (icon, title, step titles).
 */
class ConfirmationViewModel : ViewModel() {
    private val documentData = MutableLiveData<ConfirmationDocumentDataUIViewModel?>()

    /**
     * Observers get a read-only view of the data.
     */
    fun getDocumentData(): LiveData<ConfirmationDocumentDataUIViewModel?> = documentData

    fun loadDocumentData(document: IdentificationFlow, partnerInfo: PartnerInfo, locale: Locale) {
        // The value has to be set on the main thread, and each call replaces the earlier data with
        // a fresh mapping.
        documentData.value = ConfirmationDocumentDataMapper().toUiModel(document, partnerInfo, locale)
    }
}
