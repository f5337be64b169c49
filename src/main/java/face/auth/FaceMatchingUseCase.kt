/*
 * Declares face matching: a FaceMatchingRequestBody goes in, and a Single that emits the server's
 * FaceMatchingAuthenticationResponse comes out.
 */
package face.auth

import io.reactivex.rxjava3.core.Single
import com.gallaza.gallazaSdk.faceauthentication.domain.models.FaceMatchingAuthenticationResponse
import com.gallaza.gallazaSdk.faceauthentication.domain.models.FaceMatchingRequestBody

interface FaceMatchingUseCase {

    fun matchFace(faceMatchingRequestBody: FaceMatchingRequestBody):
            Single<FaceMatchingAuthenticationResponse>

}
