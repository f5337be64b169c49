/*
 * Restores a verification session from a SavedStateHandle, or starts a fresh one when the handle
 * is empty or lacks required entries. After settings reach GallazaController and the view model,
 * the saved identification results, the authentication response and any saved error are replayed
 * in that order. Results must come before the response because the manual-identification flag they
 * set decides whether an approved response is stored.
 */
package app.flow

import androidx.lifecycle.SavedStateHandle
import app.callbacks.ResultCallback
import app.gallaza.flow.GallazaMainViewModel
import app.initialdata.InitialLoadingDataViewModel
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaController
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaIdentificationStatus
import com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult.AuthenticationResultResponseInternal
import com.gallaza.gallazaSdk.SdkResponseModels.GallazaError
import com.gallaza.gallazaSdk.api.initialization.GallazaSettingsV2
import com.gallaza.gallazaSdk.identificationresults.data.models.InternalGallazaIdentificationResult
import com.gallaza.gallazaSdk.identificationresults.data.models.InternalManualIdentificationStatus
import settings.InternalIdenfySettings

class SessionStateRestorer(
        private val gallazaMainViewModel: GallazaMainViewModel,
        private val handleSDKActivityResultOkUseCase: SdkResultHandler,
        private val setupCustomLocaleUseCase: SettingsLocaleApplier,
        private val callbacksDeliveryUseCase: ResultCallback
) : SavedStateRestorer {
    override fun restore(savedStateHandle: SavedStateHandle) {
        // An empty handle holds nothing to restore, so a fresh session starts from
        // GallazaController's current settings.
        if (savedStateHandle.keys().isEmpty()) {
            resetSession()
        }
        else {
            // Marked active before the required entries are checked; resetSession sets it back to
            // false if one is missing.
            handleSDKActivityResultOkUseCase.setActive(true)

            // A missing key gives null, but a stored value of another type would throw
            // ClassCastException on these casts.
            val settings = savedStateHandle.get<Any>("GALLAZA_SETTINGS_KEY") as GallazaSettingsV2?
            val internalSettings = savedStateHandle.get<Any>("GALLAZA_INTERNAL_SETTINGS_KEY") as InternalIdenfySettings?
            val initialLoadingData = savedStateHandle.get<Any>("GALLAZA_INITIAL_LOADING_KEY") as InitialLoadingDataViewModel?
            val lastFragmentTag = savedStateHandle.get<Any>("GALLAZA_LAST_ONDESTROY_LOG_KEY") as String?

            if (settings == null || internalSettings == null || initialLoadingData == null) {
                // Settings, internal settings and initial loading data are all required; if any is
                // null, the partial state is dropped and a fresh session starts.
                resetSession()
                return
            }

            GallazaController.getInstance().setSettings(settings)

            // The true argument here, versus false in resetSession, marks this start as restored.
            gallazaMainViewModel.startVerification(settings, internalSettings, true, callbacksDeliveryUseCase)
            gallazaMainViewModel.initialLoadingData = initialLoadingData
            lastFragmentTag?.let { gallazaMainViewModel.internalLoggingHandlerUseCase.lastOpenedFragment = it }

            setupCustomLocaleUseCase.applySettings(settings)

            var isManualIdentification = false

            val hasIdentificationResultsData = savedStateHandle.get<Any>("IDENTIFICATION_RESULT_DATA_KEY")

            if (hasIdentificationResultsData != null) {
                val identificationResultData = savedStateHandle.get<Any>("IDENTIFICATION_RESULT_DATA_KEY") as InternalGallazaIdentificationResult?

                identificationResultData?.let { data ->
                    gallazaMainViewModel.setIdentificationStatusAfterStateRestorationUseCase.onIdentificationResult(data)
                    isManualIdentification = data.manualIdentificationStatus != InternalManualIdentificationStatus.INACTIVE
                }
            }

            val hasAuthenticationResponseData = savedStateHandle.get<Any>("IDENTIFICATION_RESPONSE_DATA_KEY")

            if (hasAuthenticationResponseData != null) {
                val callbackResult = savedStateHandle.get<Any>("IDENTIFICATION_RESPONSE_DATA_KEY") as AuthenticationResultResponseInternal?

                callbackResult?.let {
                    // The saved response always reaches the callback status, approved or not.
                    gallazaMainViewModel.identificationCallbackStatus.setCurrentAuthResult(it)

                    // Case-insensitive comparison, so a status differing only in letter case still
                    // counts as approved.
                    val isApproved = it.identificationStatus.equals(
                            GallazaIdentificationStatus.APPROVED.status,
                            ignoreCase = true
                    )

                    // An approved result is stored only outside manual identification: approved
                    // with manual status other than INACTIVE is skipped.
                    if (isApproved && !isManualIdentification) {
                        gallazaMainViewModel.storeAuthenticationResult(it)
                    }
                }
            }

            val hasGallazaErrorResponseData = savedStateHandle.get<Any>("GALLAZA_ERROR_RESPONSE_KEY")

            if (hasGallazaErrorResponseData != null) {
                val gallazaError = savedStateHandle.get<Any>("GALLAZA_ERROR_RESPONSE_KEY") as GallazaError?

                if (gallazaError != null) {
                    // A non-null saved error triggers the callbacks dispatch; the error object
                    // itself is not passed along.
                    gallazaMainViewModel.callbacksHandlingUseCase.dispatch()
                }
            }
        }
    }

    /**
     * Deactivates the result handler and starts a non-restored session with default
     * InternalIdenfySettings and GallazaController's current settings, then applies those same
     * settings to the locale applier.
     */
    private fun resetSession() {
        handleSDKActivityResultOkUseCase.setActive(false)
        gallazaMainViewModel.startVerification(GallazaController.getInstance().settings, InternalIdenfySettings(), false, callbacksDeliveryUseCase)
        setupCustomLocaleUseCase.applySettings(GallazaController.getInstance().settings)
    }
}
