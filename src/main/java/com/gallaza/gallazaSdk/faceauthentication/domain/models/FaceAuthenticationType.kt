package com.gallaza.gallazaSdk.faceauthentication.domain.models

/**
 * Whether the face is enrolled for the first time or authenticated against an enrolled one.
 */
enum class FaceAuthenticationType {
    ENROLLMENT,
    AUTHENTICATION
}
