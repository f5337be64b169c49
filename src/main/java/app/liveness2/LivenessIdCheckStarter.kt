package app.liveness2

import com.gallaza.gallazaSdk.liveness.idcheck.presentation.models.ZoomIdCheckInitializationParentVC
import liveness.LivenessVerificationProcessor

/**
 * Creates the liveness processor and exposes the last one created; after a result dialog the
 * check is started again from the screen it came from.
 */
interface LivenessIdCheckStarter {
    fun start(zoomIdCheckInitializationParentVC: ZoomIdCheckInitializationParentVC)
    fun getController(): LivenessVerificationProcessor?
    fun handleZoomResult(zoomIdCheckInitializationParentVC: ZoomIdCheckInitializationParentVC)
}
