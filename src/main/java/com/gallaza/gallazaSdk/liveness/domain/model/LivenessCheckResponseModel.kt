package com.gallaza.gallazaSdk.liveness.domain.model

/**
 * The backend's answer to liveness/check; no caller reads it.
 */
class LivenessCheckResponseModel
