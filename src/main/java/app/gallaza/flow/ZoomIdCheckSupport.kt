/*
 * Reports whether zoom ID check can run for a partner: true when the partner does not use it, and
 * when it does, only if the FaceTec classes load.
 */
package app.gallaza.flow

import com.facetec.sdk.FaceTecSessionStatus
import com.gallaza.gallazaSdk.idenfycore.networking.models.responseBodies.PartnerInfo
import sdkcheck.FaceTecVersionInfo

class ZoomIdCheckSupport {

    fun isZoomIdCheckSupported(partnerInfo: PartnerInfo): Boolean {
        if (partnerInfo.useZoomIdCheck) {
            // Touching the FaceTec classes fails when they are not on the classpath
            try {
                FaceTecVersionInfo.VERSION
                FaceTecSessionStatus.NON_PRODUCTION_MODE_KEY_INVALID
            } catch (e: ClassNotFoundException) {
                return false
            }
        }

        return true
    }
}
