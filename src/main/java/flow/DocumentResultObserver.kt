package flow

/**
 * Observes the result of a document capture.
 */
interface DocumentResultObserver
