package documents

/**
 * A document type the partner accepts, read from the backend's list: its type and name, the steps
 * the user goes through, and whether its chip can be read.
 */
class DocumentTypeResponse(
    val documentTypeData: DocumentTypeData2,
    val steps: List<DocumentStep>,
    val nfcSupported: Boolean,
)
