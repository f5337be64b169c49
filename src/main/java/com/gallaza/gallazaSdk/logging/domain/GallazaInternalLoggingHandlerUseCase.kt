/*
 * Sends each event to three sinks: the injected manager (as an exception or a message), the
 * ChoosePhotoUploadLocationUseCase singleton, and the optional partner handler, which also gets
 * the user token. Settings and partner info are set after construction and decide which token
 * getUserToken returns. While they are unset, the token is an empty string. onResume events also
 * refresh lastOpenedFragment.
 */
package com.gallaza.gallazaSdk.logging.domain

import com.gallaza.gallazaSdk.api.initialization.GallazaSettingsV2
import com.gallaza.gallazaSdk.api.logging.GallazaLoggingHandlerUseCase
import com.gallaza.gallazaSdk.idenfycore.networking.models.responseBodies.PartnerInfo

import logging.ChoosePhotoUploadLocationUseCase
import logging.IdenfySentryLoggingManager

open class GallazaInternalLoggingHandlerUseCase(
    private val gallazaSentryLoggingManager: IdenfySentryLoggingManager,
    private val gallazaLoggingHandlerUseCase: GallazaLoggingHandlerUseCase?,
    private var gallazaSettings: GallazaSettingsV2? = null,
    private var partnerInfo: PartnerInfo? = null,
    var lastOpenedFragment: String? = null,
) {

    fun setGallazaSettings(gallazaSettings: GallazaSettingsV2) {
        this.gallazaSettings = gallazaSettings
    }

    fun setPartnerInfo(partnerInfo: PartnerInfo) {
        this.partnerInfo = partnerInfo
    }

    fun logEvent(event: String, message: String, throwable: Throwable? = null) {
        // Only onResume messages outside Splash events count. For example, event "Camera" with
        // message "onResume" gives "Camera onResume - last onDestroy".
        if (message.contains("onResume") && !event.contains("Splash")) {
            lastOpenedFragment = "$event $message - last onDestroy"
        }
        val scanRef = getUserToken()
        gallazaSentryLoggingManager.setUser(scanRef)
        // With a throwable, the manager gets only the exception, not the event or message, while
        // the other two sinks still get both.
        if (throwable != null) {
            gallazaSentryLoggingManager.captureException(throwable)
        } else {
            gallazaSentryLoggingManager.captureMessage(event, message)
        }
        ChoosePhotoUploadLocationUseCase.getInstance().log(event, message)
        gallazaLoggingHandlerUseCase?.logEvent(event, message, scanRef)
    }

    // Uses the partner's scan reference when face authentication is explicitly off, else the auth token.
    private fun getUserToken(): String {
        // If the settings or their face-auth initialization are null, this is false and the auth
        // token is used.
        val optionalFlowEnabled = gallazaSettings?.faceAuthenticationInitialization?.isFaceAuthentication() == false
        return when {
            optionalFlowEnabled -> partnerInfo?.scanRef ?: return ""
            else -> gallazaSettings?.authToken ?: return ""
        }
    }
}
