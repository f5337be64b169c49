/*
 * Reports the SDK, FaceTec and device versions to the server. When called, sendSdkVersion gathers
 * these values and packs them with the settings auth token into an SdkVersionModel. It then logs a
 * start event and returns the APIService Single.
 */
package app.session

import android.os.Build
import com.facetec.sdk.FaceTecSDK
import com.gallaza.gallazaSdk.api.initialization.GallazaSettingsV2
import com.gallaza.gallazaSdk.api.logging.GallazaLoggingTypeEnum
import com.gallaza.gallazaSdk.api.versioning.SdkVersionManager
import com.gallaza.gallazaSdk.core.domain.models.SdkVersionModel
import com.gallaza.gallazaSdk.logging.domain.GallazaInternalLoggingHandlerUseCase
import com.gallaza.gallazaSdk.networking.domain.utils.apiservies.APIService
import okhttp3.ResponseBody
import io.reactivex.rxjava3.core.Single

internal class SdkVersionRepositoryImpl(
    private val apiService: APIService,
    private val gallazaSettings: GallazaSettingsV2,
    private val gallazaInternalLoggingHandlerUseCase: GallazaInternalLoggingHandlerUseCase
) : SdkVersionRepository {

    /**
     * Send the SDK versions information to the server via the [APIService].
     *
     * @return [Single] emitting the server response.
     */
    override fun sendSdkVersion(): Single<ResponseBody> {
        val androidVersionAndFlavor = SdkVersionManager.getVersionAndFlavor()

        // A null version becomes an empty string, so the model always gets a non-null value.
        val androidFaceTecVersion = FaceTecSDK.version() ?: ""

        // Example: release 14 from maker M with model X gives "Android 14, M X".
        val deviceInfo = "Android ${Build.VERSION.RELEASE}, ${Build.MANUFACTURER} ${Build.MODEL}"

        val sdkVersionModel = SdkVersionModel(
            authToken = gallazaSettings.authToken,
            androidVersionAndFlavor = androidVersionAndFlavor,
            androidDeviceInfo = deviceInfo,
            androidFaceTecVersion = androidFaceTecVersion
        )

        // Only the start is logged here; this class logs no finish or error event.
        gallazaInternalLoggingHandlerUseCase.logEvent(
            event = GallazaLoggingTypeEnum.NETWORKREQEUST.tag,
            message = "started - set-sdk-versions"
        )

        return apiService.setSdkVersion(sdkVersionModel)
    }

}
