package app.flow

import androidx.appcompat.app.AppCompatActivity
import app.gallaza.flow.GallazaMainViewModel
import nb.ResultNavigator

/**
 * Forgets the shown screen and turns the capture screens off.
 */
class ScreenResetHandlerImpl(
    private val activity: AppCompatActivity,
    private val gallazaMainViewModel: GallazaMainViewModel,
    private val resultNavigator: ResultNavigator,
) : ScreenResetHandler {
    override fun reset() {
        gallazaMainViewModel.resetNavigation()
    }
}
