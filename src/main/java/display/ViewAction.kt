package display

import documents.IdentificationFlow

/**
 * What the document analysis asks of the capture screens: start over, or go on with the document
 * as the analysis updated it.
 */
sealed class ViewAction {
    object Reset : ViewAction()
    class DocumentUpdated(val document: IdentificationFlow) : ViewAction()
}
