package device

import android.os.Build
import java.util.function.Supplier

/**
 * Names the device the SDK runs on, for the reports sent to the backend.
 */
class DeviceInfoProvider private constructor() {

    fun deviceId(): String = "${Build.MANUFACTURER} ${Build.MODEL}"

    companion object {
        private val provider = DeviceInfoProvider()

        val instance: Supplier<DeviceInfoProvider> = Supplier { provider }
    }
}
