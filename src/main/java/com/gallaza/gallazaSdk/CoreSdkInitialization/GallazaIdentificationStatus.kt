package com.gallaza.gallazaSdk.CoreSdkInitialization

/**
 * The outcome of an identification; status is the backend's name for it.
 */
enum class GallazaIdentificationStatus(val status: String) {
    APPROVED("APPROVED"),
    DENIED("DENIED"),
    SUSPECTED("SUSPECTED"),
    REVIEWING("REVIEWING")
}
