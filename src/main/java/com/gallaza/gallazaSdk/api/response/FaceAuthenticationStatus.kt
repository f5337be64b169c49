package com.gallaza.gallazaSdk.api.response

/**
 * The outcome of a face authentication: passed, failed, or left by the user.
 */
enum class FaceAuthenticationStatus {
    SUCCESS,
    FAILED,
    EXIT
}
