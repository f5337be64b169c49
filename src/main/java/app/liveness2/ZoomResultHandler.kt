/*
 * Receives a finished FaceTec session result together with the parent value the ID check started
 * from.
 */
package app.liveness2

import com.facetec.sdk.FaceTecSessionResult
import com.gallaza.gallazaSdk.liveness.idcheck.presentation.models.ZoomIdCheckInitializationParentVC

interface ZoomResultHandler {
    fun handleResult(
        zoomSessionResult: FaceTecSessionResult,
        zoomIdCheckInitializationParentVC: ZoomIdCheckInitializationParentVC
    )
}
