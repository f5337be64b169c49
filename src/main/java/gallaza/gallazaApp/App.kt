/*
 * Application class that installs logging for the Gallaza SDK controller in onCreate. It wraps a
 * LoggingHandler in IdenfyLoggingAdapter.
 */
package gallaza.gallazaApp

import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaController
import logging.IdenfyLoggingAdapter
import logging.LoggingHandler
import androidx.multidex.MultiDexApplication

/**
 * Android Application class.
 */
class App : MultiDexApplication() {

    /**
     * The handler is created by LoggingHandlerFactory on its first read, which happens in
     * installGallazaLogging during onCreate.
     */
    private val loggingHandlerLazy: Lazy<LoggingHandler> = lazy(LoggingHandlerFactory)

    override fun onCreate() {
        super.onCreate()
        installGallazaLogging()
    }

    private val loggingHandler: LoggingHandler get() = loggingHandlerLazy.value

    private fun installGallazaLogging() {
        GallazaController.getInstance().setGallazaLoggingHandler(IdenfyLoggingAdapter(loggingHandler))
    }
}
