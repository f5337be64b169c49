/*
 * Contract for sending a scan's device information, authorised by its token.
 */
package face.auth

import io.reactivex.rxjava3.core.Single
import okhttp3.ResponseBody

internal interface DeviceInfoApi {
    fun sendDeviceInfo(token: String): Single<ResponseBody>
}
