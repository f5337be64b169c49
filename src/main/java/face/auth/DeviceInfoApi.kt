package face.auth

import cg.j_2
import qk.j0_2

/**
 * Reports SDK version and device details for the session identified by token.
 */
internal interface DeviceInfoApi {
    fun sendDeviceInfo(token: String): j_2<j0_2>
}
