package com.gallaza.gallazaSdk.idenfycore.networking.models.requestBodies

/**
 * A finished liveness scan sent for checking: the face scan, its audit-trail images, and the
 * tokens and attempt number the request is made under.
 */
class LivenessCheck(
    var authToken: String? = null,
    var sessionToken: String? = null,
    var faceScan: String? = null,
    var auditTrail: Array<String>? = null,
    var lowQualityAuditTrailImage: String? = null,
    var attempt: Int? = null,
    var sessionId: String? = null,
)
