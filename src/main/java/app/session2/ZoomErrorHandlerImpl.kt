/*
 * Keeps the host activity and the main view model, and declares no methods of its own.
 */
package app.session2

import androidx.appcompat.app.AppCompatActivity
import app.gallaza.flow.GallazaMainViewModel

class ZoomErrorHandlerImpl(
    private val activity: AppCompatActivity,
    private val gallazaMainViewModel: GallazaMainViewModel,
) : ZoomErrorHandler
