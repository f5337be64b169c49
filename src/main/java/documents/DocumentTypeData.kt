/*
 * Groups a document type's NFC flag, step names, additional steps and three processing ids.
 */
package documents

class DocumentTypeData(
    val documentType: String,
    val isNfcSupported: Boolean,
    val identificationSteps: List<String>,
    val additionalSteps: Map<String, AdditionalStep>,
    val processingId: String,
    val frontProcessingId: String,
    val backProcessingId: String
)
