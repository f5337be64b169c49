package app.documentdata

import documents.DocumentStep
import documents.DocumentTypeData2

/**
 * The parts of a document flow the confirmation mapper reads: the document's own steps, its type,
 * and whether the face step runs as liveness.
 */
class DocumentData(
    val originalSteps: List<DocumentStep>,
    val documentTypeData: DocumentTypeData2,
    val zoomLiveliness: Boolean,
)
