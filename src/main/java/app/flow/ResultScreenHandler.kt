package app.flow

/**
 * The results screen of the host.
 */
interface ResultScreenHandler
