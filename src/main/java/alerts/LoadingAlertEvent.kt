package alerts

/**
 * Shows or hides the liveness ID check's loading dialog.
 */
enum class LoadingAlertEvent {
    Show,
    Hide
}
