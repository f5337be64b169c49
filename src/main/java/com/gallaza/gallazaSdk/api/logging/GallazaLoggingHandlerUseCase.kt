package com.gallaza.gallazaSdk.api.logging

/**
 * Implement this logging use case based on the logging settings GallazaSDKLoggingEnum
 */
interface GallazaLoggingHandlerUseCase {

    fun logEvent(logTag: String, logEventName: String, logMessage: String)
}
