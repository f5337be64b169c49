/*
 * Converts a liveness session token response into a SessionToken, using an empty string when the
 * response's sessionToken is null.
 */
package liveness.mapping

import com.gallaza.gallazaSdk.liveness.idcheck.data.models.LivenessSessionTokenResponseDTO
import liveness.model.SessionToken

object LivenessSessionMapper {
    fun toSessionToken(livenessSessionTokenResponseDTO: LivenessSessionTokenResponseDTO): SessionToken {
        return livenessSessionTokenResponseDTO.sessionToken?.let {
            SessionToken(livenessSessionTokenResponseDTO.sessionToken)
        } ?: SessionToken("")
    }
}
