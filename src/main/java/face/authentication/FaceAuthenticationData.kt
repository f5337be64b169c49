/*
 * Holds the mutable state of one face authentication: the chosen method and type, the liveness and
 * matching responses with their pass flags, the error it ended with and a retry count.
 * FaceDetectionAnalyzer reads matchingPassed to decide whether to check eyes.
 */
package face.authentication

import com.gallaza.gallazaSdk.faceauthentication.domain.models.FaceAuthenticationMethod
import com.gallaza.gallazaSdk.faceauthentication.domain.models.FaceAuthenticationType
import com.gallaza.gallazaSdk.faceauthentication.domain.models.FaceMatchingAuthenticationResponse
import com.gallaza.gallazaSdk.faceauthentication.domain.models.LivenessAuthenticationResponse

class FaceAuthenticationData {
    var method: FaceAuthenticationMethod? = null
    var type: FaceAuthenticationType? = null
    var livenessResponse: LivenessAuthenticationResponse? = null
    var matchingResponse: FaceMatchingAuthenticationResponse? = null
    var livenessPassed: Boolean = false
    var matchingPassed: Boolean = false
    /**
     * An error the face authentication ended with; the onboarding then shows the failure text.
     */
    var error: Throwable? = null
    /**
     * Starts at 3, and nothing in this class changes it.
     */
    var retryCount: Int = 3
}
