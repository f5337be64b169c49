package app.flow

/**
 * Handles the system back press of the host screen.
 */
interface BackPressHandler
