/*
 * Holds the activity, the main view model and the dialog presenter for the results screen, and
 * declares no members.
 */
package app.flow

import androidx.appcompat.app.AppCompatActivity
import app.gallaza.flow.GallazaMainViewModel
import me.DialogPresenter

class ResultScreenHandlerImpl(
    private val activity: AppCompatActivity,
    private val gallazaMainViewModel: GallazaMainViewModel,
    private val dialogPresenter: DialogPresenter,
) : ResultScreenHandler
