package com.gallaza.gallazaSdk.idenfycore.networking.models.requestBodies

/**
 * A PDF, base64-encoded, uploaded for one step.
 */
class PdfUploadModel(val authToken: String, val step: String?, val pdf: String)
