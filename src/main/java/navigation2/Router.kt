package navigation2

/**
 * Shows and removes the SDK's screens in the host's container.
 */
interface Router
