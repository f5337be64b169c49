package app.ui.splash

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import splash.SplashViewModel

/**
 * Builds the splash's view model with the main view model's collaborators.
 */
internal class SplashViewModelFactory(private val create: () -> SplashViewModel) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = create() as T
}
