package com.gallaza.gallazaSdk.liveness.idcheck.data.models

/**
 * The session token a liveness session is started with.
 */
class LivenessSessionTokenResponseDTO(val sessionToken: String? = null)
