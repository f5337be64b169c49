/*
 * Implements UploadErrorHandler, storing the activity, the main flow view model and a dialog
 * presenter; it declares no methods.
 */
package flow

import androidx.appcompat.app.AppCompatActivity
import app.gallaza.flow.GallazaMainViewModel
import me.DialogPresenter

class UploadErrorHandlerImpl(
    private val activity: AppCompatActivity,
    private val gallazaMainViewModel: GallazaMainViewModel,
    private val dialogPresenter: DialogPresenter,
) : UploadErrorHandler
