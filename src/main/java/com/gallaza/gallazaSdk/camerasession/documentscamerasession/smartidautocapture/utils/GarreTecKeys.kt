package com.gallaza.gallazaSdk.camerasession.documentscamerasession.smartidautocapture.utils

/**
 * The smart-engine session key. It is not part of this code base: it is read from the setting
 * gallaza.garretec.key, and without the vendor's real key the engine spawns no session.
 */
object GarreTecKeys {
    const val PROPERTY = "gallaza.garretec.key"

    @JvmStatic
    fun apiKey(): String = System.getProperty(PROPERTY).orEmpty()
}
