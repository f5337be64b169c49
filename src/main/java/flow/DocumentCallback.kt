/*
 * Receives the identification flow chosen for a document.
 */
package flow

import documents.IdentificationFlow

interface DocumentCallback {
    fun onDocument(document: IdentificationFlow)
}
