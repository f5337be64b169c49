package app.flow

/**
 * Checks the identification's status.
 */
interface StatusChecker
