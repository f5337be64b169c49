package app.session

import app.gallaza.flow.GallazaMainViewModel as MainViewModel
import app.lifecycle.EventObserver
import com.gallaza.gallazaSdk.core.presentation.view.BaseSdkActivity
import com.gallaza.gallazaSdk.core.presentation.view.GallazaMainActivity

class LoginResultObserver(
    private val diProvidingBaseActivity: BaseSdkActivity,
    private val gallazaMainViewModel: MainViewModel,
) : LoginResultSource {

    override fun observeLoginResult() {
        // Bound to the activity's lifecycle, so events arrive only while it is active. Each event
        // is handled once through EventObserver. The cast throws if the activity is not an
        // GallazaMainActivity.
        gallazaMainViewModel.miraliaLoginResponse.observe(
            diProvidingBaseActivity,
            EventObserver { miraliaResponse ->
                gallazaMainViewModel.handleMiraliaResponse(
                    activity = diProvidingBaseActivity as GallazaMainActivity,
                    response = miraliaResponse,
                )
            },
        )
    }
}
