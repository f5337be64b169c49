/*
 * Builds SDK errors whose message is looked up from the identifier.
 */
package upload

import android.content.Context
import com.gallaza.gallazaSdk.SdkResponseModels.GallazaError
import com.gallaza.gallazaSdk.SdkResponseModels.GallazaErrorResponse
import errors.GallazaErrorMessages as ErrorMessages

object ErrorFactory {

    /**
     * The message is looked up through the application context; the identifier is kept as the
     * response code.
     */
    fun createError(identifier: String, applicationContext: Context): GallazaError {
        return GallazaError(
            GallazaErrorResponse(
                identifier,
                ErrorMessages.getMessage(applicationContext, identifier)
            ),
            true,
            1000
        )
    }

}
