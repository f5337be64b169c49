/*
 * Function object that builds a new LoggingHandler each time it is invoked.
 */
package gallaza.gallazaApp

import logging.LoggingHandler

internal object LoggingHandlerFactory : () -> LoggingHandler {
    override fun invoke(): LoggingHandler {
        return LoggingHandler()
    }
}
