package app.flow

import app.gallaza.flow.GallazaMainViewModel
import identification.viewmodel.IdentificationResultsViewModel

/**
 * Handles the result of the face step.
 */
internal class FaceResultHandler(
    private val gallazaMainViewModel: GallazaMainViewModel,
    private val resultViewModel: IdentificationResultsViewModel,
)
