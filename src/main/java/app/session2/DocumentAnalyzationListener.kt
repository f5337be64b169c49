package app.session2

import result.UpdateState

/**
 * Told of each state of the document analysis that follows the first upload.
 */
interface DocumentAnalyzationListener {
    fun onStateChanged(state: UpdateState)
}
