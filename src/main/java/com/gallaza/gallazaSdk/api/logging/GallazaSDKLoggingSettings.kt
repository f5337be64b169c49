package com.gallaza.gallazaSdk.api.logging

class GallazaSDKLoggingSettings {
    // Logging can be done with full logging, or none.
    enum class GallazaSDKLoggingEnum {
        FULL,
        NONE
    }

    /**
     * The tag is a var, so any caller can reassign it for every later use.
     */
    object GallazaSDKLoggingConstants {

        // Log tag of the liveness feature.
        var gallazaLivenessFeatureLogging: String = "gallazaSDKLiveness"
    }
}
