package app.session2

/**
 * Starts polling the document's analysis after its first upload and reports each state.
 */
interface DocumentAnalysisStarter {
    fun startDocumentAnalysis(getDocumentAnalysisAfterInitialResult: DocumentAnalyzationListener)
}
