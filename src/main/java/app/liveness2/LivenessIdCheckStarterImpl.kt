/*
 * Builds the liveness verification processor from the view model's dependency provider and keeps
 * the latest one for getController. Each start call creates a fresh processor and replaces the
 * previous reference. handleZoomResult simply calls start again with the same parent value. The
 * activity is passed both as an AppCompatActivity and cast to GallazaMainActivity.
 */
package app.liveness2

import androidx.appcompat.app.AppCompatActivity
import app.gallaza.flow.GallazaMainViewModel
import com.gallaza.gallazaSdk.core.presentation.view.GallazaMainActivity
import com.gallaza.gallazaSdk.liveness.idcheck.presentation.models.ZoomIdCheckInitializationParentVC
import liveness.LivenessVerificationProcessor

class LivenessIdCheckStarterImpl(
    private val activity: AppCompatActivity,
    private val viewModel: GallazaMainViewModel
) : LivenessIdCheckStarter {

    /**
     * Null until start completes; holds only the most recently created processor.
     */
    private var controller: LivenessVerificationProcessor? = null

    /**
     * Requires a current session and an GallazaMainActivity; otherwise the !! or the cast throws
     * before any controller is set.
     */
    override fun start(zoomIdCheckInitializationParentVC: ZoomIdCheckInitializationParentVC) {
        setController(
            LivenessVerificationProcessor(
                viewModel.diProvider.sessionModule().currentSession()!!,
                viewModel.diProvider.dispatcherProvider(),
                viewModel.diProvider.livenessModule().sessionTokenUseCase(),
                viewModel.diProvider.livenessModule().enrollmentUseCase(),
                viewModel.diProvider.livenessModule().verifyIdUseCase(),
                viewModel.nfcDisposables,

                activity,
                activity as GallazaMainActivity,
                viewModel.diProvider.livenessModule().zoomLicenseUseCase(),
                viewModel.diProvider.livenessModule().faceScanUseCase(),
                viewModel.diProvider.livenessModule().idScanUseCase(),
                viewModel.gallazaInternalLoggingHandler,
                zoomIdCheckInitializationParentVC
            )
        )
    }

    /**
     * Returns null if start has not yet succeeded or setController was passed null.
     */
    override fun getController(): LivenessVerificationProcessor? = controller

    override fun handleZoomResult(zoomIdCheckInitializationParentVC: ZoomIdCheckInitializationParentVC) {
        start(zoomIdCheckInitializationParentVC)
    }

    /**
     * Public, so callers can replace or clear the processor without going through start.
     */
    fun setController(controller: LivenessVerificationProcessor?) {
        this.controller = controller
    }
}
