/*
 * Reports the SDK version and a device description for one scan to the backend, logs that the
 * request started, and returns the request wrapped in a retry helper.
 */
package face.auth

import android.os.Build
import app.network.ApiService
import app.network.retry.retryObservableWithDelay
import io.reactivex.rxjava3.core.Single
import com.gallaza.gallazaSdk.api.logging.GallazaLoggingTypeEnum
import com.gallaza.gallazaSdk.api.versioning.SdkVersionManager
import com.gallaza.gallazaSdk.core.domain.models.SdkVersionModel
import com.gallaza.gallazaSdk.logging.domain.GallazaInternalLoggingHandlerUseCase
import okhttp3.ResponseBody
import upload.AuthHeaders

internal class DeviceInfoApiImpl(
    private val apiService: ApiService,
    private val gallazaInternalLoggingHandlerUseCase: GallazaInternalLoggingHandlerUseCase
) : DeviceInfoApi {
    override fun sendDeviceInfo(token: String): Single<ResponseBody> {
        val sdkVersionWithFlavor = SdkVersionManager.getVersionAndFlavor()
        // The same token is used as scanRef in the body and as the bearer credential in the
        // header. The device text has the form "Android <release>, <manufacturer> <model>".
        val sdkVersionModel = SdkVersionModel(
            scanRef = token, sdkVersion = sdkVersionWithFlavor, sdkDeviceInfo = "Android ${Build.VERSION.RELEASE}, ${Build.MANUFACTURER} ${Build.MODEL}"
        )
        val bearer = AuthHeaders.authorizationHeader(token)
        gallazaInternalLoggingHandlerUseCase.logEvent(GallazaLoggingTypeEnum.NETWORKREQEUST.tag, "started - liveliness/device-info")
        // The start event is logged once, when sendDeviceInfo is called, not on each retry. The
        // caller gets the Single produced by retryObservableWithDelay with arguments 5, 5L and
        // false.
        return apiService.setDeviceInfo(sdkVersionModel, bearer).retryObservableWithDelay(5, 5L, false)
    }
}
