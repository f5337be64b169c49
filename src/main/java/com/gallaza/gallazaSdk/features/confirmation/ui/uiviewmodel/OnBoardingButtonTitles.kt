package com.gallaza.gallazaSdk.features.confirmation.ui.uiviewmodel

/**
 * The continue button's titles while it waits and once it can be pressed.
 */
data class OnBoardingButtonTitles(
    val disabledTitle: String,
    val enabledTitle: String
)
