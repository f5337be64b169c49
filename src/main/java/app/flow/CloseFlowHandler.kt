package app.flow

/**
 * Closes the identification flow from the host screen.
 */
interface CloseFlowHandler
