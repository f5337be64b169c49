package app.session2

/**
 * Reacts to the liveness SDK's errors.
 */
interface ZoomErrorHandler
