package com.gallaza.gallazaSdk.idenfycore.networking.models.requestBodies

/**
 * The body of a request for an upload URL (storage/url/...); no caller builds one.
 */
class S3RequestData
