/*
 * Turns a back press during a camera session into one navigation signal on the shared main view
 * model, chosen by the back action the session use case reports.
 */
package app.flow

import app.gallaza.flow.GallazaMainViewModel
import app.lifecycle.ConsumableEvent
import com.gallaza.gallazaSdk.camerasession.commoncamerasession.domain.model.event.HandleBackActionFromCameraSessionEnum

class BackActionHandler(
    private val gallazaMainViewModel: GallazaMainViewModel
) : BackAction {

    override fun handleBack() {
        // The camera session signal is cleared first on every back press, before any destination
        // is chosen, so it happens even when the action maps to nothing.
        gallazaMainViewModel.cameraSessionLiveData.setValue(ConsumableEvent(false))

        when (gallazaMainViewModel.cameraSessionBackUseCase.getBackAction()) {
            HandleBackActionFromCameraSessionEnum.NavigateToDocumentSelection ->
                gallazaMainViewModel.setCameraDismissed(true)

            HandleBackActionFromCameraSessionEnum.NavigateToCountrySelection ->
                gallazaMainViewModel.setAddInitialAgreementFragmentLiveData(true)

            HandleBackActionFromCameraSessionEnum.NavigateToProviderSelection ->
                gallazaMainViewModel.biometricLiveData.setValue(ConsumableEvent(true))

            HandleBackActionFromCameraSessionEnum.CloseSDK -> {
                // With additional support enabled, closing reports a successful submit instead of
                // closing the SDK; a null results store falls to the close branch because null ==
                // true is false.
                if (gallazaMainViewModel.identificationResultsStore?.isAdditionalSupportEnabled() == true) {
                    gallazaMainViewModel.submitSuccessLiveData.setValue(ConsumableEvent(true))
                } else {
                    gallazaMainViewModel.onSdkClose()
                }
            }

            HandleBackActionFromCameraSessionEnum.NavigateToConfirmationView ->
                gallazaMainViewModel.captureLiveData.setValue(ConsumableEvent(true))

            HandleBackActionFromCameraSessionEnum.NavigateToQuestionnaire ->
                gallazaMainViewModel.photoUploadFlowLiveData.setValue(
                    ConsumableEvent(true)
                )

            else -> { /* No action */
            }
        }
    }
}
