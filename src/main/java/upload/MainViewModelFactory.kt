/*
 * Builds the SDK's main view model with its collaborators and with the saved-state handle of the
 * owner the factory was made for, so the model's saved values are restored when the owner is
 * recreated.
 */
package upload

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner
import app.gallaza.flow.AttemptCounter
import app.gallaza.flow.AuthenticationResultHolder
import app.gallaza.flow.DocumentAnalysisViewModel
import app.gallaza.flow.ErrorViewModel
import app.gallaza.flow.ForegroundStateMonitor
import app.gallaza.flow.IdentificationViewModel
import app.gallaza.flow.LanguageSettingsHolder
import app.gallaza.flow.MainFlowViewModel
import app.gallaza.flow.GallazaMainViewModel
import app.gallaza.flow.NfcReadingViewModel
import app.gallaza.flow.PhotoUploadSlice
import app.gallaza.flow.StartSessionViewModel
import app.gallaza.flow.UserExitHandler
import app.gallaza.flow.VerificationUiState
import app.gallaza.flow.ZoomIdCheckSupport

/**
 * The handle passed to create comes from the owner's saved-state registry, seeded with defaultArgs
 * when they are given. ViewModelProvider calls create only when its store holds no model for the
 * key.
 */
class MainViewModelFactory(
    private val application: Application,
    owner: SavedStateRegistryOwner,
    defaultArgs: Bundle? = null
) : AbstractSavedStateViewModelFactory(owner, defaultArgs) {

    /**
     * Ignores key and modelClass and always builds a GallazaMainViewModel with fresh collaborators
     * plus the given SavedStateHandle. The cast to T is unchecked, so callers must request
     * GallazaMainViewModel or a supertype of it.
     */
    override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
        // The arguments are positional, so their order must follow GallazaMainViewModel's
        // constructor. The same application instance goes both to the main model and to
        // ErrorViewModel.
        return GallazaMainViewModel(
            application,
            AttemptCounter(),
            MainFlowViewModel(),
            VerificationUiState(),
            UserExitHandler(),
            AuthenticationResultHolder(),
            IdentificationViewModel(),
            ErrorViewModel(application),
            ForegroundStateMonitor(),
            ZoomIdCheckSupport(),
            LanguageSettingsHolder(),
            StartSessionViewModel(),
            DocumentAnalysisViewModel(),
            PhotoUploadSlice(),
            NfcReadingViewModel(),
            handle,
        ) as T
    }
}
