package com.gallaza.gallazaSdk.CoreSdkInitialization

import logging.Logger

/**
 * Reports the steps the user takes through the identification (issuing country, document type,
 * photo uploads, start of processing) to the SDK's log.
 */
object GallazaUserFlowController {
    @JvmStatic
    fun onIssuingCountrySelected(countryCode: String) {
        Logger.debug("GallazaUserFlow", "issuing country selected: $countryCode")
    }

    @JvmStatic
    fun onDocumentSelected(documentType: String) {
        Logger.debug("GallazaUserFlow", "document type selected: $documentType")
    }

    @JvmStatic
    fun onPhotoUploaded(base64Photo: String, step: String) {
        Logger.debug("GallazaUserFlow", "photo uploaded: $step (${base64Photo.length} characters)")
    }

    @JvmStatic
    fun onPhotosUploaded(isSuccessful: Boolean) {
        Logger.debug("GallazaUserFlow", "photos uploaded: $isSuccessful")
    }

    @JvmStatic
    fun onProcessingStarted(isSuccessful: Boolean) {
        Logger.debug("GallazaUserFlow", "processing started: $isSuccessful")
    }
}
