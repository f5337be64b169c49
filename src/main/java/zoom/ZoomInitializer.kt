package zoom

import android.app.Activity
import app.passport.DocumentCredentials
import com.facetec.sdk.FaceTecSDK

/**
 * Initialises the liveness SDK with the licence the backend handed out; the SDK checks the licence
 * and reports through the callback whether it is ready.
 */
class ZoomInitializer {
    fun initializeSDK(
        activity: Activity,
        license: DocumentCredentials,
        callback: FaceTecSDK.InitializeCallback
    ) {
        FaceTecSDK.initializeInProductionMode(activity, license.describe(), null, null, callback)
    }
}
