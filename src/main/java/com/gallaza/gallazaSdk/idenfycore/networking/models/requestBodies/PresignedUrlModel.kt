package com.gallaza.gallazaSdk.idenfycore.networking.models.requestBodies

/**
 * The backend's answer to a request for an upload URL (storage/url/...); no caller reads it.
 */
class PresignedUrlModel
