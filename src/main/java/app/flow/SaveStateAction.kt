/*
 * Writes the flow's state into the view model's SavedStateHandle. It stores a FINISHED result
 * (compared case-insensitively) or else the current error event, followed by identification
 * status, settings, internal settings, initial loading data and the last opened fragment, under
 * fixed keys.
 */
package app.flow

import app.gallaza.flow.GallazaMainViewModel
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaController
import com.gallaza.gallazaSdk.core.domain.models.GallazaProcessingStatus
import com.gallaza.gallazaSdk.SdkResponseModels.GallazaError

class SaveStateAction(
    private val gallazaMainViewModel: GallazaMainViewModel,
) : StateSaver {

    override fun saveState() {
        val currentGallazaToken = gallazaMainViewModel.identificationCallbackStatus.getCurrentAuthResult()
        // At most one of the result or error keys is written per call; a result that is not
        // FINISHED falls through to the error check, and when neither applies, neither key is set.
        if (currentGallazaToken != null && currentGallazaToken.processingStatus.equals(
                GallazaProcessingStatus.FINISHED.toString(),
                ignoreCase = true
            )
        ) {
            gallazaMainViewModel.savedStateHandle.set("IDENTIFICATION_RESPONSE_DATA_KEY", currentGallazaToken)
        } else if (gallazaMainViewModel.errorEventsLiveData.value != null) {
            // The cast throws if the error event is not an GallazaError.
            val gallazaError = gallazaMainViewModel.errorEventsLiveData.value as GallazaError
            gallazaMainViewModel.savedStateHandle.set("GALLAZA_ERROR_RESPONSE_KEY", gallazaError)
        }

        // The status use case writes its own entries into the same handle before the remaining
        // keys are set.
        gallazaMainViewModel.setIdentificationStatusOnSavedInstanceUseCase.writeTo(gallazaMainViewModel.savedStateHandle)
        // Settings come from the GallazaController instance at save time, not from the view model.
        gallazaMainViewModel.savedStateHandle.set(
            "GALLAZA_SETTINGS_KEY",
            GallazaController.getInstance().settings
        )
        gallazaMainViewModel.savedStateHandle.set("GALLAZA_INTERNAL_SETTINGS_KEY", gallazaMainViewModel.internalSettings)
        gallazaMainViewModel.savedStateHandle.set("GALLAZA_INITIAL_LOADING_KEY", gallazaMainViewModel.initialLoadingData)
        gallazaMainViewModel.savedStateHandle.set(
            "GALLAZA_LAST_ONDESTROY_LOG_KEY",
            gallazaMainViewModel.internalLoggingHandlerUseCase.lastOpenedFragment
        )
    }
}
