package com.gallaza.gallazaSdk.CoreSdkInitialization.models

/**
 * Whether the SDK runs inside its own app or inside an integrator's app.
 */
enum class GallazaDeviceTypeEnum {
    MOBILE_APP,
    MOBILE_SDK
}
