package identificationresults

import com.gallaza.gallazaSdk.SdkResponseModels.GallazaErrorResponse
import errors.GallazaErrorMessages

/**
 * Tells whether an error leaves the identification open to another attempt: every error does but
 * running out of attempts.
 */
class IdentificationResultsService {
    fun isRetryable(gallazaErrorResponse: GallazaErrorResponse): Boolean =
        gallazaErrorResponse.identifier != GallazaErrorMessages.noAttemptsLeftCode()

    fun canRetry(gallazaErrorResponse: GallazaErrorResponse): Boolean = isRetryable(gallazaErrorResponse)
}
