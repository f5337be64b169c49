package app.liveness2

import com.gallaza.gallazaSdk.liveness.idcheck.presentation.models.ZoomIdCheckInitializationParentVC
import liveness.LivenessVerificationProcessor

/**
 * Creates the liveness processor and exposes the last one created.
 */
interface LivenessIdCheckStarter {
    fun start(zoomIdCheckInitializationParentVC: ZoomIdCheckInitializationParentVC)
    fun getController(): LivenessVerificationProcessor?
}
