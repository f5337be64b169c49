/*
 * Contract for two separate authentication result slots, current and pending; only current has a
 * clear method, and only pending accepts null when set.
 */
package app.results

import com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult.AuthenticationResultResponseInternal

interface AuthResultStore {
    fun setCurrentAuthResult(authenticationResultResponseInternal: AuthenticationResultResponseInternal)
    fun getCurrentAuthResult(): AuthenticationResultResponseInternal?
    fun clearCurrentAuthResult()
    fun setPendingAuthResult(result: AuthenticationResultResponseInternal?)
    fun getPendingAuthResult(): AuthenticationResultResponseInternal?
}
