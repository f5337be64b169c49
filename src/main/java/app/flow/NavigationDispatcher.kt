/*
 * Routes one execute call by checking which tagged fragments the FragmentManager holds at that
 * moment. Capture and result screens show the restart dialog, splash and suspected-results screens
 * cause no action, and initial, provider selection and provider login screens show the close
 * dialog. With none present, the navigation store's resolveNavigation result picks a LiveData to
 * post to, falling back to the close dialog.
 */
package app.flow

import androidx.fragment.app.FragmentManager
import app.gallaza.flow.GallazaMainViewModel
import app.lifecycle.ConsumableEvent
import com.gallaza.gallazaSdk.navigation.domain.models.NavigationFromDocumentSelectionEnum

class NavigationDispatcher(
        private val gallazaMainViewModel: GallazaMainViewModel,
        private val supportFragmentManager: FragmentManager,
        private val restartAuthenticationDialogUseCase: RestartDialogPresenter,
        private val closeAppAlertDialogUseCase: CloseDialogPresenter
) : FlowStep {
    override fun execute() {
        // Every tag is looked up fresh on each call, so the outcome reflects only the fragments
        // attached right now.
        val nfcReadingFragment = supportFragmentManager.findFragmentByTag("NFCReadingFragment")
        val documentsCameraSessionFragment = supportFragmentManager.findFragmentByTag("DocumentsCameraSessionFragment")

        val splashScreenFragment = supportFragmentManager.findFragmentByTag("SplashScreenFragment")

        val documentPhotoResultFragment = supportFragmentManager.findFragmentByTag("DOCUMENT_PHOTO_RESULT_FRAGMENT")
        val faceCameraResultFragment = supportFragmentManager.findFragmentByTag("FACE_CAMERA_RESULT_FRAGMENT")
        val faceCameraSessionFragment = supportFragmentManager.findFragmentByTag("FACE_CAMERA_SESSION_FRAGMENT")
        val identificationSessionInitialFragment = supportFragmentManager.findFragmentByTag("IdentificationSessionInitialFragment")
        val providerSelectionFragment = supportFragmentManager.findFragmentByTag("ProviderSelectionFragment")
        val providerLoginFragment = supportFragmentManager.findFragmentByTag("ProviderLoginFragment")

        val suspectedResultsFragment = supportFragmentManager.findFragmentByTag("SuspectedResultsFragment")

        // Branch order sets priority: if NFCReadingFragment and SplashScreenFragment are both
        // attached, the restart dialog wins because this test runs first.
        if (nfcReadingFragment != null ||
                documentPhotoResultFragment != null ||
                faceCameraResultFragment != null ||
                faceCameraSessionFragment != null ||
                documentsCameraSessionFragment != null) {
            restartAuthenticationDialogUseCase.showRestartDialog()
        }
        else if (splashScreenFragment != null || suspectedResultsFragment != null) {
            // Do nothing
        }
        else if (identificationSessionInitialFragment != null || providerSelectionFragment != null || providerLoginFragment != null) {
            closeAppAlertDialogUseCase.show()
        }
        else {
            // A missing navigation store ends the call silently, without showing the close dialog.
            if (gallazaMainViewModel.identificationNavigationStore == null) return
            val navigateFrom = gallazaMainViewModel.identificationNavigationStore!!.resolveNavigation()

            // Only three enum values have a mapping; any other value falls to the close dialog.
            when (navigateFrom) {
                NavigationFromDocumentSelectionEnum.NavigateToCountrySelection -> {
                    // Country selection is reached by posting true to the initial agreement
                    // LiveData rather than by a fragment transaction here.
                    gallazaMainViewModel.setAddInitialAgreementFragmentLiveData(true)
                }

                NavigationFromDocumentSelectionEnum.NavigateToProviderSelection -> {
                    gallazaMainViewModel.biometricLiveData.setValue(ConsumableEvent(true))
                }

                NavigationFromDocumentSelectionEnum.NavigateToQuestionnaire -> {
                    gallazaMainViewModel.photoUploadFlowLiveData.setValue(ConsumableEvent(true))
                }
                else -> closeAppAlertDialogUseCase.show()
            }
        }
    }
}
