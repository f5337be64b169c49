/*
 * Shows the splash screen and starts the app's first data load. onCreate takes the shared main
 * view model from the host activity. onViewCreated subscribes to the splash view model's state and
 * then either replays cached initial data or fetches it. Each delivered result can turn on
 * activity lifecycle observation. The result is then stored in the main view model, which decides
 * where to navigate. Resume and destroy are logged under the splash screen tag.
 */
package app.ui.splash

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import app.ids.R
import app.lifecycle.EventObserver
import app.gallaza.flow.GallazaMainViewModel as MainViewModel
import com.gallaza.gallazaSdk.api.logging.GallazaLoggingTypeEnum
import com.gallaza.gallazaSdk.core.presentation.view.DIProvidingBaseActivity
import com.gallaza.gallazaSdk.core.presentation.view.GallazaMainActivity
import com.gallaza.gallazaSdk.logging.domain.GallazaInternalLoggingHandlerUseCase
import app.ui.splash.SplashViewModelFactory
import partnerfragment.PartnerInfoFragment
import splash.SplashViewModel

internal class SplashFragment : PartnerInfoFragment() {

    /**
     * This stays null until onCreate runs, so the safe calls below skip logging instead of
     * failing.
     */
    private var loggingUseCase: GallazaInternalLoggingHandlerUseCase? = null

    private lateinit var gallazaMainViewModel: MainViewModel
    /**
     * Built lazily because the factory reads gallazaMainViewModel, which is set only in onCreate;
     * touching viewModel earlier throws UninitializedPropertyAccessException.
     */
    private val viewModel: SplashViewModel by lazy {
        ViewModelProvider(this, SplashViewModelFactory {
            SplashViewModel(
                gallazaMainViewModel.initialLoadingUseCase,
                gallazaMainViewModel.errorHandler,
                gallazaMainViewModel.diProvider.schedulers()
            )
        }).get(SplashViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The host activity must be an GallazaMainActivity, or this cast throws.
        gallazaMainViewModel = (activity as GallazaMainActivity).mainViewModel
        loggingUseCase = gallazaMainViewModel.internalLoggingHandlerUseCase
    }

    override fun onDestroy() {
        super.onDestroy()
        // Logging happens after super.onDestroy, using the use case captured in onCreate.
        loggingUseCase?.logEvent(GallazaLoggingTypeEnum.SPLASHSCREEN.tag, "onDestroy")
    }

    override fun onResume() {
        super.onResume()
        loggingUseCase?.logEvent(GallazaLoggingTypeEnum.SPLASHSCREEN.tag, "onResume")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The fragment manager attaches the view itself, so it is not attached to the container
        // here.
        return inflater.inflate(R.layout.splash_fragment, container, /* attachToRoot = */ false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        observeUiState()

        // Data already held by the main view model is shown again instead of being fetched, for
        // example when the view is recreated.
        if (gallazaMainViewModel.initialLoadingData != null) {
            viewModel.showInitialData(gallazaMainViewModel.initialLoadingData!!)
        } else {
            viewModel.fetchInitialData()
        }
    }

    private fun observeUiState() {
        // The observer is bound to viewLifecycleOwner, so it stops when the view is destroyed, not
        // the fragment.
        viewModel.uiState.observe(viewLifecycleOwner, EventObserver { data ->
            val partnerInfo = data.partnerInfo
            // This cast throws if the host activity is not a DIProvidingBaseActivity.
            if (partnerInfo.logSentry)
                (activity as DIProvidingBaseActivity).registerLifecycleObserver()

            // The data is stored in the main view model before it is asked to navigate, so the
            // navigation step sees the data that just arrived.
            gallazaMainViewModel.onInitialLoadingDataReceived(data)
            gallazaMainViewModel.checkGarreTecOrNavigate(
                partnerInfo = partnerInfo,
                countriesList = data.countriesList
            )
        })
    }
}
