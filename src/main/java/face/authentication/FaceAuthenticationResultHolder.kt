/*
 * Keeps the outcome of a face authentication, which starts as EXIT until a caller marks it.
 */
package face.authentication

import com.gallaza.gallazaSdk.api.response.FaceAuthenticationResult
import com.gallaza.gallazaSdk.api.response.FaceAuthenticationStatus

class FaceAuthenticationResultHolder {
    /**
     * Each mark replaces the whole result object, so the last call wins; calling neither leaves
     * EXIT.
     */
    var result: FaceAuthenticationResult = FaceAuthenticationResult(FaceAuthenticationStatus.EXIT)

    fun markFailed() {
        result = FaceAuthenticationResult(FaceAuthenticationStatus.FAILED)
    }

    fun markSuccess() {
        result = FaceAuthenticationResult(FaceAuthenticationStatus.SUCCESS)
    }
}
