/*
 * Contract for receiving a FaceTec session result together with a
 * ZoomIdCheckInitializationParentVC value that implementers can branch on.
 */
package app.flow

import com.facetec.sdk.FaceTecSessionResult
import com.gallaza.gallazaSdk.liveness.idcheck.presentation.models.ZoomIdCheckInitializationParentVC

interface ZoomResultListener {
    fun onZoomResult(zoomSessionResult: FaceTecSessionResult,
                     zoomIdCheckInitializationParentVC: ZoomIdCheckInitializationParentVC)
}
