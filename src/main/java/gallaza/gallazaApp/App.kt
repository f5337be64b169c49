package gallaza.gallazaApp

import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaController
import logging.IdenfyLoggingAdapter
import logging.LoggingHandler
import n1.b_2

/**
 * Android Application class.
 */
class App : b_2() {

    /**
     * Created on first read, which is the install call in onCreate.
     */
    private val loggingHandlerLazy: Lazy<LoggingHandler> = lazy(LoggingHandlerFactory)

    override fun onCreate() {
        super.onCreate()
        // Runs before any activity starts, so SDK logs reach this handler early.
        installGallazaLogging()
    }

    private val loggingHandler: LoggingHandler get() = loggingHandlerLazy.value

    private fun installGallazaLogging() {
        GallazaController.getInstance().setGallazaLoggingHandler(IdenfyLoggingAdapter(loggingHandler))
    }
}
