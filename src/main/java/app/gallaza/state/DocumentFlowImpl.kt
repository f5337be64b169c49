/*
 * Implements DocumentFlow by holding one IdentificationFlow and passing each check to it;
 * resetFlow advances it and setSteps replaces its steps, and both do nothing until
 * setCurrentDocument is called.
 */
package app.gallaza.state

import documents.DocumentStep
import documents.IdentificationFlow

class DocumentFlowImpl : DocumentFlow {

    private var documentClass: IdentificationFlow? = null

    /**
     * Every query using !! throws NullPointerException if called before setCurrentDocument.
     */
    override fun canProceed(): Boolean = documentClass!!.hasPendingNonFaceStep()

    override fun resetFlow() {
        documentClass?.advance()
    }

    override fun setSteps(steps: List<DocumentStep>) {
        documentClass?.replaceSteps(steps)
    }

    override fun setCurrentDocument(currentDocumentClass: IdentificationFlow) {
        this.documentClass = currentDocumentClass
    }

    override fun getCurrentDocument(): IdentificationFlow? = documentClass

    override fun isDocumentComplete(): Boolean = documentClass!!.isNotFace()

    override fun isFrontSideRequired(): Boolean = documentClass!!.isFaceStep()

    override fun isBackSideRequired(): Boolean = documentClass!!.isSpecialStep()

    override fun isSelfieRequired(): Boolean = documentClass!!.isFinished()
}
