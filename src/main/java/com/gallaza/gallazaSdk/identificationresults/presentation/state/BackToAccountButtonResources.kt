package com.gallaza.gallazaSdk.identificationresults.presentation.state

/**
 * The waiting screen's stop-waiting button: shown with its title and action, or hidden.
 */
sealed class BackToAccountButtonResources {
    class Visible(val title: String, val onClick: () -> Unit) : BackToAccountButtonResources()

    object Hidden : BackToAccountButtonResources()
}
