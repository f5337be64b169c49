package com.gallaza.gallazaSdk.core.domain.models

/**
 * The SDK version and device the identification runs on. The identification sends it under its
 * auth token, the face authentication under its scan reference; each leaves the other's fields
 * null.
 */
class SdkVersionModel(
    val authToken: String? = null,
    val androidVersionAndFlavor: String? = null,
    val androidDeviceInfo: String? = null,
    val androidFaceTecVersion: String? = null,
    val scanRef: String? = null,
    val sdkVersion: String? = null,
    val sdkDeviceInfo: String? = null,
)
