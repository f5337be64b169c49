package com.gallaza.gallazaSdk.faceauthentication.domain.models

/**
 * How the face is authenticated: by an active liveness check or by matching a face photo.
 */
enum class FaceAuthenticationMethod {
    ACTIVE_LIVENESS,
    FACE_MATCHING
}
