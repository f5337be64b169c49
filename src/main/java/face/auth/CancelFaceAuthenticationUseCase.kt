/*
 * Declares how a face authentication session is cancelled by its auth token, returning the raw
 * response body.
 */
package face.auth

import io.reactivex.rxjava3.core.Single
import okhttp3.ResponseBody

interface CancelFaceAuthenticationUseCase {

    fun cancel(authToken: String): Single<ResponseBody>

}
