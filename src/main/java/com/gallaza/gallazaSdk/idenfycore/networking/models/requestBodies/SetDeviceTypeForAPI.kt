package com.gallaza.gallazaSdk.idenfycore.networking.models.requestBodies

/**
 * Tells the backend which platform the identification runs on; the backend answers with the same
 * body.
 */
class SetDeviceTypeForAPI(val authToken: String?, val platform: String?)
