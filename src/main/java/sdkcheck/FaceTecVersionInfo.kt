package sdkcheck

import com.facetec.sdk.FaceTecSDK

/**
 * The liveness SDK's version. Reading VERSION loads the SDK's classes, so it also tells whether
 * the SDK is present.
 */
class FaceTecVersionInfo {
    companion object {
        val VERSION: String
            get() = FaceTecSDK.version()
    }
}
