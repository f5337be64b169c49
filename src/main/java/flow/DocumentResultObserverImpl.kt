/*
 * Implements DocumentResultObserver, storing the main and cropping view models; it declares no
 * methods.
 */
package flow

import app.gallaza.flow.GallazaMainViewModel
import cropping.CameraCroppingViewModel

class DocumentResultObserverImpl(
    private val gallazaMainViewModel: GallazaMainViewModel,
    private val documentViewModel: CameraCroppingViewModel,
) : DocumentResultObserver
