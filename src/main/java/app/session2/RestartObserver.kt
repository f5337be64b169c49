/*
 * Implements RestartHandler by observing the main view model's document LiveData for the
 * activity's lifecycle. It runs the back action whenever a Restart state arrives.
 */
package app.session2

import androidx.appcompat.app.AppCompatActivity
import app.gallaza.flow.GallazaMainViewModel
import app.flow.BackAction
import app.lifecycle.EventObserver
import app.navigation.ViewState

class RestartObserver(
    private val activity: AppCompatActivity,
    private val gallazaMainViewModel: GallazaMainViewModel,
    private val restartAndNavigateToIdentificationSessionInitialViewUseCase: BackAction
): RestartHandler {
    /**
     * Each call registers a new observer tied to the activity.
     */
    override fun restart() {
        gallazaMainViewModel.documentLiveData.observe(
            activity,
            EventObserver {
                // The whole condition is true only when the state is ViewState.Restart; every
                // other state is ignored.
                if (it != ViewState.Loading && it != ViewState.Failed && it == ViewState.Restart) {
                    restartAndNavigateToIdentificationSessionInitialViewUseCase.handleBack()
                }
            }
        )
    }
}
