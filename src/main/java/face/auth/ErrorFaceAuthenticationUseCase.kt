/*
 * Declares how a failed face authentication is reported to the server for a given token.
 */
package face.auth

import io.reactivex.rxjava3.core.Single
import okhttp3.ResponseBody

interface ErrorFaceAuthenticationUseCase {

    fun reportError(
        token: String
    ): Single<ResponseBody>

}
