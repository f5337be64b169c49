/*
 * Keeps the main view model for the scan state and declares no members.
 */
package app.flow

import app.gallaza.flow.GallazaMainViewModel

class ScanStateHolderImpl(
    private val gallazaMainViewModel: GallazaMainViewModel,
) : ScanStateHolder
