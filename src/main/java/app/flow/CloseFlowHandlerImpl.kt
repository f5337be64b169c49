/*
 * Holds what closing the flow can use: the activity, the main view model, two dialog presenters
 * and a coroutine scope. It declares no members of its own.
 */
package app.flow

import androidx.appcompat.app.AppCompatActivity
import app.gallaza.flow.GallazaMainViewModel
import kotlinx.coroutines.CoroutineScope
import me.DialogPresenter

class CloseFlowHandlerImpl(
    private val activity: AppCompatActivity,
    private val gallazaMainViewModel: GallazaMainViewModel,
    private val dialogPresenter: DialogPresenter,
    private val closeDialogHandler: CloseDialogPresenter,
    private val scope: CoroutineScope,
) : CloseFlowHandler
