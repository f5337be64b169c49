package app.session

import app.gallaza.flow.GallazaMainViewModel
import com.gallaza.gallazaSdk.core.presentation.view.BaseSdkActivity

/**
 * The splash is shown when the host screen starts with no screen of its own yet; an activity the
 * system recreated keeps the screens it restored.
 */
class SplashHandlerImpl(
    private val activity: BaseSdkActivity,
    private val gallazaMainViewModel: GallazaMainViewModel,
) : SplashHandler {
    override fun execute() {
        if (activity.supportFragmentManager.fragments.isEmpty()) {
            activity.fragmentNavigator.showSplashScreen(activity.supportFragmentManager)
        }
    }
}
