/*
 * Contract for tracking the identification document being captured: set the document and its
 * steps, then ask whether it can proceed, is complete, or needs each side or a selfie.
 */
package app.gallaza.state

import documents.DocumentStep
import documents.IdentificationFlow

interface DocumentFlow {
    fun resetFlow()
    fun canProceed(): Boolean
    fun setSteps(steps: List<DocumentStep>)
    fun setCurrentDocument(documentFlow: IdentificationFlow)
    fun isDocumentComplete(): Boolean
    fun getCurrentDocument(): IdentificationFlow?
    fun isFrontSideRequired(): Boolean
    fun isBackSideRequired(): Boolean
    fun isSelfieRequired(): Boolean
}
