package com.gallaza.gallazaSdk.idenfycore.networking.models.requestBodies

/**
 * A photo, base64-encoded, uploaded for one step, and whether the backend should skip analysing
 * it.
 */
class StreamPost(val authToken: String, val image: String, val step: String, val skipAnalysis: Boolean)
