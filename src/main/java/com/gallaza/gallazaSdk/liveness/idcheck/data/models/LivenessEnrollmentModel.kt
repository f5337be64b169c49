package com.gallaza.gallazaSdk.liveness.idcheck.data.models

/**
 * A liveness scan sent for enrollment, with the id the request is made under.
 */
class LivenessEnrollmentModel(
    val authToken: String?,
    val sessionId: String?,
    val faceScan: String?,
    val auditTrail: Array<String>?,
    val lowQualityAuditTrailImage: String?,
    val externalDatabaseRefID: String,
)
