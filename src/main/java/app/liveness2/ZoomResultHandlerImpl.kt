/*
 * Routes a finished FaceTec session result either back into a new ID check start or to the alert
 * listener. Only a CAMERA_PERMISSION_DENIED status, combined with the camera permission now being
 * granted, restarts the check through the provider's starter. Every other result, including a
 * denial while the permission is still missing, goes to onZoomResult with the same parent value.
 */
package app.liveness2

import android.Manifest
import android.content.pm.PackageManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import app.flow.ZoomResultListener
import com.facetec.sdk.FaceTecSessionResult
import com.facetec.sdk.FaceTecSessionStatus
import com.gallaza.gallazaSdk.liveness.idcheck.presentation.models.ZoomIdCheckInitializationParentVC
import idcheck.ZoomIdCheckUseCaseProvider

class ZoomResultHandlerImpl(
    private val activity: AppCompatActivity,
    private val showFaceTecAlertUseCase: ZoomResultListener,
    private val zoomIdCheckUseCaseProvider: ZoomIdCheckUseCaseProvider
) : ZoomResultHandler {

    override fun handleResult(
        zoomSessionResult: FaceTecSessionResult,
        zoomIdCheckInitializationParentVC: ZoomIdCheckInitializationParentVC
    ) {
        // The camera permission is granted by now, so the check is started again instead of showing an alert
        if (zoomSessionResult.status == FaceTecSessionStatus.CAMERA_PERMISSION_DENIED
            && ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            zoomIdCheckUseCaseProvider.getStarter().start(zoomIdCheckInitializationParentVC)
            // Returns so the listener isn't also told about the denied result.
            return
        }
        showFaceTecAlertUseCase.onZoomResult(zoomSessionResult, zoomIdCheckInitializationParentVC)
    }
}
