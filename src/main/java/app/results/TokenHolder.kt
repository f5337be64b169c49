/*
 * Process-wide singleton slot for one nullable token string.
 */
package app.results

object TokenHolder {
    private var token: String? = null

    fun getToken(): String? {
        return token
    }

    fun setToken(token: String?) {
        this.token = token
    }
}
