package com.gallaza.gallazaSdk.idenfycore.networking.models.requestBodies

/**
 * Sets the type of document the user identifies with.
 */
class DocumentTypeRequest(val authToken: String, val documentType: String)
