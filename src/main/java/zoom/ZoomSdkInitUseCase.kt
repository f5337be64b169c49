package zoom

import android.app.Activity
import android.content.Context
import app.passport.DocumentCredentials
import com.facetec.sdk.FaceTecSDK
import com.gallaza.gallazaSdk.api.initialization.GallazaSettingsV2

/**
 * Starts the liveness SDK for the ID check with the given licence. The context is the activity
 * the check runs in.
 */
class ZoomSdkInitUseCase(
    private val zoomInitializer: ZoomInitializer
) {
    fun initialize(
        context: Context,
        settings: GallazaSettingsV2,
        license: DocumentCredentials,
        callback: FaceTecSDK.InitializeCallback
    ) {
        zoomInitializer.initializeSDK(context as Activity, license, callback)
    }
}
