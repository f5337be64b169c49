/*
 * Keeps one authentication result in a plain field: get returns the last value set, or null before
 * any set or after setting null.
 */
package app.results

import com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult.AuthenticationResultResponseInternal

class AuthResultHolderImpl : AuthResultHolder {
    private var authResult: AuthenticationResultResponseInternal? = null

    override fun setAuthResult(result: AuthenticationResultResponseInternal?) {
        authResult = result
    }

    override fun getAuthResult(): AuthenticationResultResponseInternal? {
        return authResult
    }
}
