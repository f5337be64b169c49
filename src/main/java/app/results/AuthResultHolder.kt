/*
 * Contract for holding one nullable authentication result that can be set and read back.
 */
package app.results

import com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult.AuthenticationResultResponseInternal

interface AuthResultHolder {
    fun setAuthResult(result: AuthenticationResultResponseInternal?)
    fun getAuthResult(): AuthenticationResultResponseInternal?
}
