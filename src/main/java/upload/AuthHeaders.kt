/*
 * Builds an Authorization value by prefixing the token with "Bearer".
 */
package upload

object AuthHeaders {
    fun authorizationHeader(authToken: String) = "Bearer $authToken"
}
