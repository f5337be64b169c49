package ui.state

// Base type for the states a view can be in.
sealed class ViewState {
    /**
     * Stateless singleton, so every Empty reference is the same instance.
     */
    object Empty: ViewState()
}
