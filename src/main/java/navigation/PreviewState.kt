package navigation

/**
 * The state of the captured photo's preview.
 */
sealed class PreviewState
