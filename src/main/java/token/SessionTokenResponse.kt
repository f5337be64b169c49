/*
 * Gives the liveness model's session token a name as a token response.
 */
package token

typealias SessionTokenResponse = liveness.model.SessionToken
