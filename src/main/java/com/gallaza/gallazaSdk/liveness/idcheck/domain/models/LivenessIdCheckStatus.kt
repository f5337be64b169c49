package com.gallaza.gallazaSdk.liveness.idcheck.domain.models

/**
 * How far the face part of a liveness ID check has got; the ID part waits for FINISHED.
 */
enum class LivenessIdCheckStatus {
    NOT_STARTED,
    STARTED,
    FINISHED
}
