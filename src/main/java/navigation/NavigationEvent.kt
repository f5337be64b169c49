package navigation

/**
 * What the document photo result screen is asked to show: the analysis dialog, a retake, the
 * confirmation to continue, or nothing.
 */
sealed class NavigationEvent {
    object ShowAnalysis : NavigationEvent()
    object Retake : NavigationEvent()
    object ShowConfirm : NavigationEvent()
    object Idle : NavigationEvent()
}
