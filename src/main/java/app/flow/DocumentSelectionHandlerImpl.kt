/*
 * Keeps the main view model for document selection and declares no members.
 */
package app.flow

import app.gallaza.flow.GallazaMainViewModel

class DocumentSelectionHandlerImpl(
    private val gallazaMainViewModel: GallazaMainViewModel,
) : DocumentSelectionHandler
