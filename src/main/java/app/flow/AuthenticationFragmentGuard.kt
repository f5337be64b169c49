/*
 * Re-runs the activity's scan navigator only when a fragment tagged "AuthenticationFragment" is
 * attached and GallazaCallbackController still holds an in-process identification results handler;
 * otherwise it does nothing.
 */
package app.flow

import androidx.fragment.app.FragmentManager
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaCallbackController
import com.gallaza.gallazaSdk.core.presentation.view.BaseSdkActivity

class AuthenticationFragmentGuard(private val activity: BaseSdkActivity) : FragmentCheckHandler {

    override fun checkFragments(supportFragmentManager: FragmentManager) {
        val authenticationFragment = supportFragmentManager.findFragmentByTag("AuthenticationFragment")

        if (authenticationFragment != null &&
                GallazaCallbackController.gallazaInProcessIdentificationResultsHandler != null) {
            // authentication is shown and a results handler is still registered
            activity.getScanNavigator().execute()
        }
    }
}
