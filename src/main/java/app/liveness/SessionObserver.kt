package app.liveness

/**
 * Observes the liveness session.
 */
interface SessionObserver
