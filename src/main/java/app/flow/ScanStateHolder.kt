package app.flow

/**
 * The state of the running scan.
 */
interface ScanStateHolder
