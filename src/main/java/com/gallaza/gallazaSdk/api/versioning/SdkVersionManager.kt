package com.gallaza.gallazaSdk.api.versioning

object SdkVersionManager {
    var version: String = "8.2.8"

    var flavor: String = "MOBILE_APP"

    /**
     * Get SDK version and flavor.
     *
     * @return SDK version and flavor.
     */
    fun getVersionAndFlavor(): String {
        // Example: flavor "MOBILE_APP" and version "8.2.8" give "Android MOBILE_APP 8.2.8".
        return "Android $flavor $version"
    }
}
