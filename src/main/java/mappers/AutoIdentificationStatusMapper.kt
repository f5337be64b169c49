package mappers

import com.gallaza.gallazaSdk.api.response.AutoIdentificationStatus
import com.gallaza.gallazaSdk.idenfycore.networking.models.responseBodies.URLResponse

/**
 * The automatic check's verdict as the redirect answer tells it: success approved, a failure
 * failed, no verdict yet unverified.
 */
object AutoIdentificationStatusMapper {
    fun map(urlResponse: URLResponse): AutoIdentificationStatus = when (urlResponse.success) {
        true -> AutoIdentificationStatus.APPROVED
        false -> AutoIdentificationStatus.FAILED
        null -> AutoIdentificationStatus.UNVERIFIED
    }
}
