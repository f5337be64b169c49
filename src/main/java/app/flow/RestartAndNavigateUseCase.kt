package app.flow

import androidx.fragment.app.FragmentManager
import app.gallaza.flow.GallazaMainViewModel
import navigation2.FragmentNavigator

/**
 * Starts the identification over from its first screen, the issuing country: the capture screens
 * are closed and the shown screens removed.
 */
class RestartAndNavigateUseCase(
    private val gallazaMainViewModel: GallazaMainViewModel,
    private val supportFragmentManager: FragmentManager,
    private val fragmentNavigator: FragmentNavigator,
) {
    fun execute() {
        gallazaMainViewModel.resetCameraSession()
        gallazaMainViewModel.resetNavigation()
        fragmentNavigator.showInitialSession(supportFragmentManager, true)
    }
}
