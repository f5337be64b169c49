/*
 * Holds the current and pending authentication results in two independent in-memory fields;
 * writing one never touches the other.
 */
package app.results

import com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult.AuthenticationResultResponseInternal

class AuthResultStoreImpl : AuthResultStore {
    private var currentAuthResult: AuthenticationResultResponseInternal? = null
    /**
     * Its setter takes null, which is how callers empty the pending slot, since there is no clear
     * method for it.
     */
    private var pendingAuthResult: AuthenticationResultResponseInternal? = null

    override fun setCurrentAuthResult(authenticationResultResponseInternal: AuthenticationResultResponseInternal) {
        currentAuthResult = authenticationResultResponseInternal
    }

    override fun getCurrentAuthResult(): AuthenticationResultResponseInternal? {
        return currentAuthResult
    }

    override fun clearCurrentAuthResult() {
        currentAuthResult = null
    }

    override fun setPendingAuthResult(result: AuthenticationResultResponseInternal?) {
        pendingAuthResult = result
    }

    override fun getPendingAuthResult(): AuthenticationResultResponseInternal? {
        return pendingAuthResult
    }

    companion object
}
