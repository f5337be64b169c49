/*
 * Another name for SessionToken; both denote the same type.
 */
package liveness.model

typealias LivenessSessionToken = SessionToken
