/*
 * Implements ErrorDialogHandler over the activity, the main view model and a DialogFactory, and
 * adds no members.
 */
package app.liveness2

import androidx.appcompat.app.AppCompatActivity
import app.gallaza.flow.GallazaMainViewModel

class ErrorDialogHandlerImpl(
    private val activity: AppCompatActivity,
    private val gallazaMainViewModel: GallazaMainViewModel,
    private val dialogFactory: DialogFactory,
) : ErrorDialogHandler
