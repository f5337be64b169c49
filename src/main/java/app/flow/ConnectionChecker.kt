package app.flow

import androidx.fragment.app.FragmentManager
import app.gallaza.flow.GallazaMainViewModel
import app.gallaza.flow.countConnection
import com.gallaza.gallazaSdk.core.presentation.view.BaseSdkActivity
import java.io.IOException

/**
 * Times the liveness step's internet check: counting runs while the step's camera is shown, and a
 * check that is still running after the wait fails the flow like any lost connection.
 */
class ConnectionChecker(
    private val activity: BaseSdkActivity,
    private val gallazaMainViewModel: GallazaMainViewModel,
) {
    fun shouldStartCounting(supportFragmentManager: FragmentManager): Boolean =
        gallazaMainViewModel.uiVisibilityLiveData.value?.peekContent() == true &&
            supportFragmentManager.findFragmentByTag("SplashScreenFragment") == null

    suspend fun startCounting(supportFragmentManager: FragmentManager) {
        countConnection(gallazaMainViewModel, activity)
    }

    /** Ends the counting, so no timeout follows. */
    fun stop() {
        gallazaMainViewModel.setInternetCounting(false)
    }

    fun onConnectionTimeout() {
        stop()
        gallazaMainViewModel.errorHandler.onError(IOException("The internet connection timed out."))
    }
}
