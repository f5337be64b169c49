package logging

import com.gallaza.gallazaSdk.api.logging.GallazaLoggingHandlerUseCase

/**
 * Hands the SDK's logging calls on to the app's [LoggingHandler].
 */
class IdenfyLoggingAdapter(private val loggingHandler: LoggingHandler) : GallazaLoggingHandlerUseCase {

    override fun logEvent(logTag: String, logEventName: String, logMessage: String) {
        loggingHandler.log(logTag, logEventName, logMessage)
    }
}
