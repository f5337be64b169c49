package liveness.model

/**
 * The token a liveness session is launched with.
 */
class SessionToken(val sessionToken: String)
