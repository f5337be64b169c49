/*
 * Finishes a step on back press: restarts to the initial identification view unless a fragment
 * tagged for it is already present, then resets loading and the camera session unless the camera
 * back action is CloseSDK.
 */
package app.flow

import androidx.fragment.app.FragmentManager
import app.gallaza.flow.GallazaMainViewModel
import com.gallaza.gallazaSdk.camerasession.commoncamerasession.domain.model.event.HandleBackActionFromCameraSessionEnum

/**
 * Helper to handle back press event.
 */
class BackPressNavigator(
        private val gallazaMainViewModel: GallazaMainViewModel,
        private val supportFragmentManager: FragmentManager,
        private val restartAndNavigateToIdentificationSessionInitialViewUseCase: RestartAndNavigateUseCase,
        private val removeFragmentsBySDKRequirementsUseCase: RemoveFragmentsBySdkRequirementsUseCase
) : StepFinisher {
    override fun finish() {
        if (supportFragmentManager.findFragmentByTag("IdentificationSessionInitialFragment") == null) {
            restartAndNavigateToIdentificationSessionInitialViewUseCase.execute()
        }
        // This check runs whatever the first one decided, so one call can both restart and reset.
        if (gallazaMainViewModel.cameraSessionBackUseCase.getBackAction() != HandleBackActionFromCameraSessionEnum.CloseSDK) {
            removeFragmentsBySDKRequirementsUseCase.resetLoading()
            gallazaMainViewModel.resetCameraSession()
        }
    }
}
