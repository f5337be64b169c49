/*
 * Returns the logging handler held by the GallazaController singleton, which is looked up again on
 * every call.
 */
package app.gallaza.flow

import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaController
import com.gallaza.gallazaSdk.api.logging.GallazaLoggingHandlerUseCase

object LoggingHandlerProvider : () -> GallazaLoggingHandlerUseCase {
    override fun invoke(): GallazaLoggingHandlerUseCase =
        GallazaController.getInstance().gallazaLoggingHandler
}
