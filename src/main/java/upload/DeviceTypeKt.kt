/*
 * Gives the DeviceType companion a mapping that always returns MOBILE_APP.
 */
package upload

import com.gallaza.gallazaSdk.CoreSdkInitialization.models.GallazaDeviceTypeEnum
import com.gallaza.gallazaSdk.core.utils.DeviceType

fun DeviceType.Companion.toDeviceTypeEnum(): GallazaDeviceTypeEnum {
    return GallazaDeviceTypeEnum.MOBILE_APP
}
